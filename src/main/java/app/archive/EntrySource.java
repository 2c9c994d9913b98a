/*
 * Abstract archived file: size, name, modification time, and a Single that opens its content.
 */
package app.archive;

import java.io.InputStream;

import io.reactivex.rxjava3.core.Single;

/**
 * Архивированный файл.
 */
public abstract class EntrySource {
    public abstract long size();

    public abstract String name();

    public abstract long lastModified();

    public abstract Single<InputStream> openStream();
}
