/*
 * Glide cache key for a URL, given either as a string or as a URL object, together with request
 * headers. equals and hashCode compare the URL text and the headers, while the disk cache key
 * hashes only the URL text, converted to Key.CHARSET bytes once and kept in cachedBytes.
 * getParsedUrl percent-encodes the URL text and parses it once, caching both the encoded string
 * and the URL.
 */
package app.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.util.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

/**
 * A simple object wrapping a {@link URL} object or a URL String together with the headers for the request.<br>
 */
public final class CacheableUrl implements Key {

  public String cacheKey;
  public final String urlString;
  public final URL url;
  public URL parsedUrl;
  /**
   * Zero means not yet computed; a real hash of 0 is recomputed on each call.
   */
  public int hash;
  public final Headers headers;

  public volatile byte[] cachedBytes;

  public CacheableUrl(String url) {
    this(url, UrlHeaders.defaultHeaders);
  }

  /**
   * Rejects a null or empty string before it checks the headers.
   */
  public CacheableUrl(String url, Headers headers) {
    this.url = null;
    if (TextUtils.isEmpty(url)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.urlString = url;
    Preconditions.checkNotNull(headers);
    this.headers = headers;
  }

  /**
   * Always uses the default headers.
   */
  public CacheableUrl(URL url) {
    Headers headers = UrlHeaders.defaultHeaders;
    Preconditions.checkNotNull(url);
    this.url = url;
    this.urlString = null;
    Preconditions.checkNotNull(headers);
    this.headers = headers;
  }

  @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
    if (cachedBytes == null) {
      cachedBytes = getUrlString().getBytes(Key.CHARSET);
    }
    messageDigest.update(cachedBytes);
  }

  public String getUrlString() {
    String urlString = this.urlString;
    if (urlString == null) {
      Preconditions.checkNotNull(url);
      urlString = url.toString();
    }
    return urlString;
  }

  public URL getParsedUrl() throws MalformedURLException {
    if (parsedUrl == null) {
      if (TextUtils.isEmpty(cacheKey)) {
        String unsafeStringUrl = urlString;
        if (TextUtils.isEmpty(unsafeStringUrl)) {
          Preconditions.checkNotNull(url);
          unsafeStringUrl = url.toString();
        }
        // Uri.encode keeps the listed characters and percent-encodes the others, so a space
        // becomes %20; % is in the list, so already-encoded text is not encoded twice.
        cacheKey = Uri.encode(unsafeStringUrl, "@#&=*+-_.,:!?()/~'%;$");
      }
      parsedUrl = new URL(cacheKey);
    }
    return parsedUrl;
  }

  @Override
  public String toString() {
    return getUrlString();
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof CacheableUrl) {
      CacheableUrl other = (CacheableUrl) o;
      return getUrlString().equals(other.getUrlString()) && headers.equals(other.headers);
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (hash == 0) {
      hash = getUrlString().hashCode();
      hash = 31 * hash + headers.hashCode();
    }
    return hash;
  }
}
