package app.logo;

import app.playlist.install.Mapper;

import io.reactivex.rxjava3.functions.Function;

import task.LogoTask;

/**
 * Maps a logo task to a Mapper that yields that task's LogoResult.
 */
public abstract class LogoResultMapper<T> implements Function<LogoTask<T>, Mapper<LogoResult<T>>> {
}
