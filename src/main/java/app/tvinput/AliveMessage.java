/*
 * A stateless request, shared through one instance, whose action is the service's canonical class
 * name plus ".is.alive" and which carries no arguments.
 */
package app.tvinput;

import android.os.Bundle;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.messages.Messages;

public final class AliveMessage implements Messages.Request {

    public static final AliveMessage INSTANCE = new AliveMessage();

    @Override
    public final String getAction() {
        return IptvTvInputService.class.getCanonicalName() + ".is.alive";
    }

    @Override
    public final Bundle getArguments() {
        return null;
    }
}
