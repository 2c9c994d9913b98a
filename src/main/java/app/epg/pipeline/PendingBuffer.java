package app.epg.pipeline;

import java.util.ArrayList;

import app.files.StreamDescriptor;

import mh.x_2;

public final class PendingBuffer implements x_2<JtvEntryBase, StreamDescriptor> {

    /**
     * Descriptors awaiting a partner. PairingSubscriber removes each one once it is paired.
     */
    public final ArrayList<StreamDescriptor> programs = new ArrayList<>(32);
}
