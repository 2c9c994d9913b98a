/*
 * Function type mapping a logo request to a Result wrapping its LogoResult.
 */
package app.logo;

import app.playlist.install.Result;

import io.reactivex.rxjava3.functions.Function;

import logos.LogoRequest;

public abstract class LogoResultMapper<T> implements Function<LogoRequest<T>, Result<LogoResult<T>>> {
}
