/*
 * Application class that adds nothing to its SoltedorApplication base class.
 */
package by.rennelor.iptv4atv.app;

import app.soltedor.SoltedorApplication;

public final class SolteDorApp extends SoltedorApplication {
}
