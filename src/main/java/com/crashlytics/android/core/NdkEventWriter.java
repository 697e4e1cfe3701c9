/*
 * Turns a native crash SessionReport, the pending log bytes and a map of extra attributes into one
 * nested protobuf event, then writes it to a CodedOutputStream. writeEvent calls buildEvent, which
 * maps threads, frames, modules, merged key-values, process info and the log into a tree of
 * ProtoNode subclasses, and the root NdkEvent then serializes itself. Each ProtoNode writes its
 * tag as a length-delimited field, then the varint length of its content, then its own scalar
 * fields, then its children in order. Sizes come from a recursive walk that mirrors the write
 * walk, so each length prefix matches the bytes that follow. NodeList and EmptyNode add no tag or
 * length of their own.
 */
package com.crashlytics.android.core;

import com.crashlytics.android.core.internal.models.AppInfo;
import com.crashlytics.android.core.internal.models.KeyValue;
import com.crashlytics.android.core.internal.models.ModuleEntry;
import com.crashlytics.android.core.internal.models.ProcessInfo;
import com.crashlytics.android.core.internal.models.SessionReport;
import com.crashlytics.android.core.internal.models.ThreadInfo;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Translates the native SessionReport into a protobuf-serializable event.
 */
class NdkEventWriter {

    /**
     * Used when the report has no appInfo, so SessionData gets empty ids and a zero timestamp
     * instead of dereferencing null.
     */
    private static final AppInfo DEFAULT_SESSION = new AppInfo("", "", 0L);

    /**
     * Zero-length arrays for null inputs: the conversion loops then run zero times and the
     * NodeList has no children.
     */
    private static final ProtoNode[] EMPTY_NODES = new ProtoNode[0];
    private static final ThreadData[] EMPTY_THREADS = new ThreadData[0];
    private static final StackFrame[] EMPTY_FRAMES = new StackFrame[0];
    private static final BinaryImage[] EMPTY_BINARY_IMAGES = new BinaryImage[0];
    private static final StringPair[] EMPTY_KEY_VALUES = new StringPair[0];

    /**
     * Builds the tree NdkEvent(10) -> [EventExecution(3) -> [EventHeader(1) -> [threads,
     * SessionData, images], StringPairs], DeviceData(5), log(6) or nothing]. It reads and then
     * clears the log source as a side effect.
     */
    private static NdkEvent buildEvent(SessionReport session, LogSource log,
                                       Map<String, String> attr) {

        final NdkEvent event;

        AppInfo appInfo = (session.appInfo != null) ? session.appInfo : DEFAULT_SESSION;
        final SessionData sessionData = new SessionData(appInfo);
        final NodeList threads = toThreads(session.threads);
        final NodeList binaryImages = toBinaryImages(session.modules);
        final EventHeader header = new EventHeader(sessionData, threads, binaryImages);

        // The report's own custom attributes win over entries in attr that have the same key.
        final KeyValue[] sessionAttributes = mergeKeyValues(session.customAttributes, attr);
        final NodeList keyValues = toKeyValues(sessionAttributes);
        final EventExecution execution = new EventExecution(header, keyValues);

        // session.processInfo must be non-null, because toDeviceInfo reads its fields without a
        // check.
        final DeviceData deviceData = toDeviceInfo(session.processInfo);

        final ProtoStrings protoStrings = log.getLogData();
        if (protoStrings == null) {
            io.fabric.sdk.android.Fabric.getLogger().d("CrashlyticsCore",
                    "No log data to include with this event.");
        }
        // Runs after the read and whether or not data was found, so the log is consumed by
        // building the event.
        log.clearLog();
        // EmptyNode writes zero bytes and reports size 0, so with no log the event simply has no
        // field 6.
        final ProtoNode logData =
                (protoStrings != null) ? new LogWrapper(protoStrings) : new EmptyNode();

        // The order of the children here is the order in which they are written.
        event = new NdkEvent(session.timestamp, "ndk-crash", execution, deviceData, logData);

        return event;
    }

    /**
     * Merges both sources into a TreeMap, so the result is sorted by key and has no duplicate
     * keys. Example: attr {b=1, a=2} and from [b=9] give [a=2, b=9]. attr must be non-null, and
     * keys must be non-null for TreeMap's natural ordering.
     */
    private static KeyValue[] mergeKeyValues(KeyValue[] from, Map<String, String> attr) {

        final Map<String, String> strAttr = new TreeMap<String, String>(attr);

        if (from != null) {
            for (KeyValue kv : from) {
                strAttr.put(kv.key, kv.value);
            }
        }

        // Snapshots the entries in ascending key order so they can be copied by index.
        final Map.Entry<String, String>[] pairs =
                strAttr.entrySet().toArray(new Map.Entry[strAttr.size()]);

        final KeyValue[] attrs = new KeyValue[pairs.length];

        for (int i = 0; i < attrs.length; ++i) {
            attrs[i] = new KeyValue(pairs[i].getKey(), pairs[i].getValue());
        }
        return attrs;
    }

    /**
     * Battery is scaled from a percentage, e.g. 75 -> 0.75f. The "used" values are total minus
     * available, e.g. totalRam 4096 and availableRam 1024 give 3072, in whatever unit ProcessInfo
     * uses.
     */
    private static DeviceData toDeviceInfo(ProcessInfo ref) {

        return new DeviceData(/* batteryLevel= */ ref.batteryLevel / 100.0f,
                /* orientation= */ ref.orientation, ref.charging, ref.processState,
                /* ramUsed= */ ref.totalRam - ref.availableRam,
                /* diskUsed= */ ref.totalDisk - ref.availableDisk);
    }

    /**
     * A null array yields an empty list. Otherwise each ThreadInfo becomes a ThreadData whose
     * converted frames are its children.
     */
    private static NodeList toThreads(ThreadInfo[] from) {

        final ThreadData[] result;

        if (from != null) {
            result = new ThreadData[from.length];
        } else {
            result = EMPTY_THREADS;
        }

        // When from is null, result has length 0, so from[i] is never read.
        for (int i = 0; i < result.length; ++i) {
            ThreadInfo ref = from[i];
            result[i] = new ThreadData(ref, toFrames(ref.frames));
        }

        return new NodeList(result);
    }

    /**
     * Same null-to-empty pattern as toThreads; each frame keeps its position, so stack order is
     * preserved in the output.
     */
    private static NodeList toFrames(ThreadInfo.Frame[] from) {

        final StackFrame[] result;

        if (from != null) {
            result = new StackFrame[from.length];
        } else {
            result = EMPTY_FRAMES;
        }

        for (int i = 0; i < result.length; ++i) {
            result[i] = new StackFrame(from[i]);
        }

        return new NodeList(result);
    }

    /**
     * Same null-to-empty pattern; one BinaryImage per module, in input order.
     */
    private static NodeList toBinaryImages(ModuleEntry[] from) {

        final BinaryImage[] result;

        if (from != null) {
            result = new BinaryImage[from.length];
        } else {
            result = EMPTY_BINARY_IMAGES;
        }

        for (int i = 0; i < result.length; ++i) {
            result[i] = new BinaryImage(from[i]);
        }

        return new NodeList(result);
    }

    /**
     * Same null-to-empty pattern; it receives the sorted merged attributes from mergeKeyValues.
     */
    private static NodeList toKeyValues(KeyValue[] from) {

        final StringPair[] result;

        if (from != null) {
            result = new StringPair[from.length];
        } else {
            result = EMPTY_KEY_VALUES;
        }

        for (int i = 0; i < result.length; ++i) {
            result[i] = new StringPair(from[i]);
        }

        return new NodeList(result);
    }

    /**
     * Public entry point. Any IOException from the stream propagates to the caller, and by then
     * the log source has already been cleared during building.
     */
    public static void writeEvent(SessionReport session, LogSource log, Map<String, String> attr,
                                  CodedOutputStream protoStream) throws IOException {

        final NdkEvent event;
        event = buildEvent(session, log, attr);
        event.writeTo(protoStream);
    }

    /**
     * Overrides both writeTo and getSerializedSize, so its tag 0 is never emitted and it
     * contributes no bytes at all.
     */
    private final static class EmptyNode extends ProtoNode {

        public EmptyNode() {
            super(0);
        }

        @Override
        public void writeTo(CodedOutputStream stream) {
            // Writes nothing.
        }

        @Override
        public int getSerializedSize() {
            return 0;
        }
    }

    /**
     * Field 1 inside EventHeader. Name and priority are written first, then each frame as a
     * repeated field 3.
     */
    private final static class ThreadData extends ProtoNode {
        private final String name;
        private final int priority;

        public ThreadData(ThreadInfo sourceThread, NodeList frames) {
            super(1, frames);
            name = sourceThread.name;
            priority = sourceThread.priority;
        }

        @Override
        public int getOwnSize() {
            int size = 0;
            // This check must match the one in writeOwnFields, or the parent's length prefix would
            // disagree with the bytes written.
            if (hasName()) {
                size += CodedOutputStream.computeBytesSize(1, ProtoStrings.copyFromUtf8(name));
            }
            // Priority is always written, even when it is 0.
            size += CodedOutputStream.computeUInt32Size(2, priority);
            return size;
        }

        @Override
        public void writeOwnFields(CodedOutputStream stream) throws IOException {
            if (hasName()) {
                stream.writeBytes(1, ProtoStrings.copyFromUtf8(name));
            }
            stream.writeUInt32(2, priority);
        }

        private boolean hasName() {
            return (name != null) && name.length() > 0;
        }
    }

    /**
     * Field 3 of a ThreadData. It has five scalar fields and no children.
     */
    private final static class StackFrame extends ProtoNode {
        private final long address;
        private final String symbol;
        private final String file;
        private final long offset;
        private final int importance;

        public StackFrame(ThreadInfo.Frame sourceFrame) {
            super(3);
            address = sourceFrame.address;
            symbol = sourceFrame.symbol;
            file = sourceFrame.file;
            offset = sourceFrame.offset;
            importance = sourceFrame.importance;
        }

        @Override
        public int getOwnSize() {
            int size = 0;
            size += CodedOutputStream.computeUInt64Size(1, address);
            size += CodedOutputStream.computeBytesSize(2, ProtoStrings.copyFromUtf8(symbol));
            size += CodedOutputStream.computeBytesSize(3, ProtoStrings.copyFromUtf8(file));
            size += CodedOutputStream.computeUInt64Size(4, offset);
            size += CodedOutputStream.computeUInt32Size(5, importance);
            return size;
        }

        @Override
        public void writeOwnFields(CodedOutputStream stream) throws IOException {
            stream.writeUInt64(1, address);
            stream.writeBytes(2, ProtoStrings.copyFromUtf8(symbol));
            stream.writeBytes(3, ProtoStrings.copyFromUtf8(file));
            stream.writeUInt64(4, offset);
            stream.writeUInt32(5, importance);
        }
    }

    /**
     * Field 4 inside EventHeader, one per loaded module.
     */
    private final static class BinaryImage extends ProtoNode {

        private final long baseAddress;
        private final long size;
        private final String name;
        private final String uuid;

        public BinaryImage(ModuleEntry sourceModule) {
            super(4);
            this.baseAddress = sourceModule.baseAddress;
            this.size = sourceModule.size;
            this.name = sourceModule.name;
            this.uuid = sourceModule.uuid;
        }

        @Override
        public int getOwnSize() {
            int inner = 0;

            inner += CodedOutputStream.computeUInt64Size(1, baseAddress);
            inner += CodedOutputStream.computeUInt64Size(2, size);
            inner += CodedOutputStream.computeBytesSize(3, ProtoStrings.copyFromUtf8(name));
            inner += CodedOutputStream.computeBytesSize(4, ProtoStrings.copyFromUtf8(uuid));

            return inner;
        }

        @Override
        public void writeOwnFields(CodedOutputStream stream) throws IOException {
            stream.writeUInt64(1, baseAddress);
            stream.writeUInt64(2, size);
            stream.writeBytes(3, ProtoStrings.copyFromUtf8(name));
            stream.writeBytes(4, ProtoStrings.copyFromUtf8(uuid));
        }
    }

    /**
     * Field 2 inside EventExecution. A null value is treated as "" in both the size and the write,
     * so the two stay consistent.
     */
    private final static class StringPair extends ProtoNode {

        private final String key;
        private final String value;

        public StringPair(KeyValue keyValue) {
            super(2);
            key = keyValue.key;
            value = keyValue.value;
        }

        @Override
        public int getOwnSize() {
            int size = 0;
            size += CodedOutputStream.computeBytesSize(1, ProtoStrings.copyFromUtf8(key));
            size += CodedOutputStream.computeBytesSize(2,
                    ProtoStrings.copyFromUtf8((value == null) ? "" : value));
            return size;
        }

        @Override
        public void writeOwnFields(CodedOutputStream stream) throws IOException {
            stream.writeBytes(1, ProtoStrings.copyFromUtf8(key));
            stream.writeBytes(2, ProtoStrings.copyFromUtf8((value == null) ? "" : value));
        }
    }

    /**
     * Field 3 inside EventHeader. Tags are scoped to the enclosing message, so this 3 does not
     * clash with EventExecution's 3.
     */
    private final static class SessionData extends ProtoNode {
        private final String sessionId;
        private final String buildId;
        private final long timestamp;

        public SessionData(AppInfo appInfo) {
            super(3);
            this.sessionId = appInfo.sessionId;
            this.buildId = appInfo.buildId;
            this.timestamp = appInfo.timestamp;
        }

        @Override
        public int getOwnSize() {
            int inner = 0;
            inner += CodedOutputStream.computeBytesSize(1, ProtoStrings.copyFromUtf8(sessionId));
            inner += CodedOutputStream.computeBytesSize(2, ProtoStrings.copyFromUtf8(buildId));
            inner += CodedOutputStream.computeUInt64Size(3, timestamp);
            return inner;
        }

        @Override
        public void writeOwnFields(CodedOutputStream stream) throws IOException {
            stream.writeBytes(1, ProtoStrings.copyFromUtf8(sessionId));
            stream.writeBytes(2, ProtoStrings.copyFromUtf8(buildId));
            stream.writeUInt64(3, timestamp);
        }
    }

    /**
     * Child order gives the write order: all ThreadData first, then SessionData, then the
     * BinaryImages, even though the constructor parameters are listed in a different order.
     */
    private final static class EventHeader extends ProtoNode {

        public EventHeader(SessionData sessionData, NodeList nativeThreads,
                           NodeList binaryImages) {
            super(1, nativeThreads, sessionData, binaryImages);
        }
    }

    /**
     * Holds the header and then the attributes. Because keyValues is a NodeList, each StringPair
     * appears directly as a repeated field 2.
     */
    private final static class EventExecution extends ProtoNode {

        public EventExecution(EventHeader eventHeader, NodeList keyValues) {
            super(3, eventHeader, keyValues);
        }
    }

    /**
     * Field 6 of the event, carrying the raw log bytes as its field 1.
     */
    private final static class LogWrapper extends ProtoNode {

        ProtoStrings logData;

        public LogWrapper(ProtoStrings lData) {
            super(6);
            logData = lData;
        }

        @Override
        public int getOwnSize() {
            return CodedOutputStream.computeBytesSize(1, logData);
        }

        @Override
        public void writeOwnFields(CodedOutputStream stream) throws IOException {
            stream.writeBytes(1, logData);
        }
    }

    /**
     * Field 5 of the event. Orientation uses sint32 (zigzag) encoding, so small negative values
     * stay short instead of taking ten bytes.
     */
    private final static class DeviceData extends ProtoNode {

        private final float batteryLevel;
        private final int orientation;
        private final boolean charging;
        private final int processState;
        private final long ramUsed;
        private final long diskUsed;

        public DeviceData(float batteryLevel, int orientation, boolean charging, int processState,
                          long ramUsed, long diskUsed) {
            super(5);

            this.batteryLevel = batteryLevel;
            this.orientation = orientation;
            this.charging = charging;
            this.processState = processState;
            this.ramUsed = ramUsed;
            this.diskUsed = diskUsed;
        }

        @Override
        public int getOwnSize() {
            int inner = 0;

            inner += CodedOutputStream.computeFloatSize(1, batteryLevel);
            inner += CodedOutputStream.computeSInt32Size(2, orientation);
            inner += CodedOutputStream.computeBoolSize(3, charging);
            inner += CodedOutputStream.computeUInt32Size(4, processState);
            inner += CodedOutputStream.computeUInt64Size(5, ramUsed);
            inner += CodedOutputStream.computeUInt64Size(6, diskUsed);

            return inner;
        }

        @Override
        public void writeOwnFields(CodedOutputStream stream) throws IOException {
            stream.writeFloat(1, batteryLevel);
            stream.writeSInt32(2, orientation);
            stream.writeBool(3, charging);
            stream.writeUInt32(4, processState);
            stream.writeUInt64(5, ramUsed);
            stream.writeUInt64(6, diskUsed);
        }
    }

    /**
     * A tagless container: since it writes no tag or length, its children appear as sibling
     * repeated fields of the node that holds it.
     */
    private final static class NodeList extends ProtoNode {

        private final ProtoNode[] children;

        public NodeList(ProtoNode... childList) {
            super(0);
            children = childList;
        }

        @Override
        public void writeTo(CodedOutputStream stream) throws IOException {
            for (ProtoNode n : children) {
                n.writeTo(stream);
            }
        }

        @Override
        public int getSerializedSize() {
            int size = 0;
            for (ProtoNode n : children) {
                size += n.getSerializedSize();
            }
            return size;
        }
    }

    /**
     * Base node. Each subclass either overrides getOwnSize and writeOwnFields as a pair, or has
     * only children.
     */
    private static abstract class ProtoNode {

        private final int tag;
        private final ProtoNode[] children;

        public ProtoNode(int tag, ProtoNode... children) {
            this.tag = tag;
            // Passing no varargs gives an empty array. A literal null is replaced so the loops
            // over children never dereference null.
            this.children = (children != null) ? children : EMPTY_NODES;
        }

        /**
         * Full field size is content, plus varint length, plus tag. Example: content of 5 bytes
         * with tag 1 gives 5 + 1 + 1 = 7.
         */
        public int getSerializedSize() {
            int size = getContentSize();
            size += CodedOutputStream.computeRawVarint32Size(size);
            size += CodedOutputStream.computeTagSize(tag);
            return size;
        }

        /**
         * Own scalar fields plus each child's full size. NodeList children add only their own
         * children's sizes.
         */
        public int getContentSize() {
            int size = getOwnSize();
            for (ProtoNode n : children) {
                size += n.getSerializedSize();
            }
            return size;
        }

        public int getOwnSize() {
            return 0;
        }

        /**
         * Writes in the same order that getContentSize counts: header, own fields, children.
         */
        public void writeTo(CodedOutputStream stream) throws IOException {
            // Length-delimited wire type
            stream.writeTag(tag, 2);
            // Recomputes the whole subtree size each time a node is written, so results depend on
            // fields staying unchanged between size and write.
            stream.writeRawVarint32(getContentSize());
            writeOwnFields(stream);
            for (ProtoNode n : children) {
                n.writeTo(stream);
            }
        }

        /**
         * The default writes nothing, matching the default getOwnSize of 0.
         */
        public void writeOwnFields(CodedOutputStream stream) throws IOException {}
    }

    /**
     * Root message, written like any other node as a length-delimited field 10: timestamp, then
     * event type, then the children passed from buildEvent.
     */
    private final static class NdkEvent extends ProtoNode {

        private final long timestamp;
        private final String eventType;

        public NdkEvent(long timestamp, String eventType, ProtoNode... children) {
            super(10, children);
            this.timestamp = timestamp;
            this.eventType = eventType;
        }

        @Override
        public int getOwnSize() {
            int size = 0;
            size += CodedOutputStream.computeUInt64Size(1, timestamp);
            // The event type string is converted to bytes once here and again in writeOwnFields,
            // so both must use the same UTF-8 encoding.
            size += CodedOutputStream.computeBytesSize(2, ProtoStrings.copyFromUtf8(eventType));
            return size;
        }

        @Override
        public void writeOwnFields(CodedOutputStream stream) throws IOException {
            stream.writeUInt64(1, timestamp);
            stream.writeBytes(2, ProtoStrings.copyFromUtf8(eventType));
        }
    }
}
