package app.logo;

import app.playlist.install.Mapper;

import qh.j_2;

import task.LogoTask;

/**
 * Maps a logo task to a Mapper that yields that task's LogoResult.
 */
public abstract class LogoResultMapper<T> implements j_2<LogoTask<T>, Mapper<LogoResult<T>>> {
}
