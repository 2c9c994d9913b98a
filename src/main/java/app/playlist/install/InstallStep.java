package app.playlist.install;

import app.channel.CachedChannelMatcher;
import app.channel.ChannelMatcher;
import app.dispatch.CallbackDispatcher;
import app.logo.LogoResultMapper;
import app.logo.LogoResultMapperImpl;
import app.logo.tasks.MatchStage;

/**
 * One of two install steps, chosen by type. Type 0 matches channels first and maps logos without a
 * scheduler. Any other value dispatches the channels first and maps logos on a scheduler.
 */
public final class InstallStep implements qh.j_2 {
    public final InstallContext installContext;
    public final ChannelMatcher channelMatcher;
    public final LogoResultMapper logoResultMapper;

    public final int type;

    public InstallStep(InstallContext installContext,
                CachedChannelMatcher cachedChannelMatcher,
                LogoResultMapperImpl logoResultMapper, int i) {
        this.type = i;
        this.installContext = installContext;
        this.channelMatcher = cachedChannelMatcher;
        this.logoResultMapper = logoResultMapper;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0: {
                mh.u_2 holder = (mh.u_2) obj;
                InstallContext context = this.installContext;
                mh.h_2 matched = (mh.h_2) holder.N(
                        new MatchStage(this.channelMatcher, 0));
                // false selects the inline logo mapping in InstallTransformer. The same
                // transformer class is used with true in the default branch.
                InstallTransformer transformer = new InstallTransformer(context, false, this.logoResultMapper);
                mh.h_2 transformed = mh.h_2.q(transformer.e(matched));
                return new wh.b0_2<>(transformed).i(new OwnerFunction(context, 2));
            }
            // Every type other than 0 lands here, including values never passed by callers.
            default: {
                mh.h_2 channels = (mh.h_2) obj;
                InstallContext context = this.installContext;

                CallbackDispatcher dispatcher = new CallbackDispatcher(this.channelMatcher, 3);
                mh.h_2 dispatched = mh.h_2.q(dispatcher.e(channels));

                InstallTransformer transformer = new InstallTransformer(context, true, this.logoResultMapper);
                mh.h_2 transformed = mh.h_2.q(transformer.e(dispatched));
                return new wh.b0_2<>(transformed).i(new OwnerFunction(context, 3));
            }
        }
    }
}
