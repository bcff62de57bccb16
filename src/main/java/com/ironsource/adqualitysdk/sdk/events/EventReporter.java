/*
 * Adds timing, session and sequence metadata to outgoing event JSON and queues send work on a
 * dedicated HandlerThread created in the constructor. sendEvent and sendBatch only post
 * PostEventTask or PostBatchTask to that worker, so callers return at once, and the tasks run in
 * posting order on one thread. addMetadata extends the superclass result with monotonic and
 * wall-clock times, the source tag, the session id and the event index, and optionally with device
 * info. The metadata key names and the thread name are computed at run time by decryptChars and
 * encryptBlocks, each of which serializes on its own static lock. The static counters tickBase and
 * tickIndex are rewritten modulo 128 by most methods and are shared by all instances.
 */
package com.ironsource.adqualitysdk.sdk.events;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds metadata to events and hands them to a worker thread.
 */
public final class EventReporter extends BaseEventSender {

    /**
     * Per-instance counter starting at 0; access$3900 hands it out and advances it, and
     * getEventIndex reads it.
     */
    int eventIndex;
    /**
     * Sequence counter starting at 1; access$3800 reads it and access$3700 advances it.
     */
    int eventSeq;
    /**
     * Written into the metadata by addMetadata.
     */
    private int sessionId;
    private String sourceTag;
    /**
     * Handler bound to the looper of the thread started in the constructor, so every posted task
     * runs on that thread.
     */
    private Handler worker;

    EventReporter(Context context, SdkPreferences prefs, int sessionId, String sourceTag) {
        super(context, prefs);
        this.sessionId = sessionId;
        this.eventIndex = 0;
        this.eventSeq = 1;
        this.sourceTag = sourceTag;

        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not alive.
        HandlerThread thread = new HandlerThread(encryptBlocks(new int[]{}, 23 - View.getDefaultSize(0, 0)).intern());
        thread.start();
        this.worker = new Handler(thread.getLooper());
    }

    // Returns the current sequence number and advances it.
    static int access$3700(EventReporter reporter) {
        // When the starting tickBase is odd, base + 89 and base + 123 are both even. eventSeq then
        // advances by one and the old value is returned; for example, 1 is returned and 2 is
        // stored.
        int base = tickBase;
        int i = base + 89;
        tickIndex = i % 128;
        int seq;
        int nextSeq;
        if ((i % 2 != 0 ? 56 : 74) != 74) {
            seq = reporter.eventSeq;
            nextSeq = seq >>> 0;
        } else {
            seq = reporter.eventSeq;
            nextSeq = seq + 1;
        }
        reporter.eventSeq = nextSeq;
        base += 123;
        tickIndex = base % 128;
        if ((base % 2 == 0 ? 47 : 74) == 47) {
            return seq;
        }
        throw null;
    }

    /**
     * Reads eventSeq without changing it; the tick updates around the read do not affect the
     * result.
     */
    static int access$3800(EventReporter reporter) {
        int base = tickIndex;
        int i = base + 81;
        tickBase = i % 128;
        int seq = reporter.eventSeq;
        int next = base + 7;
        tickBase = next % 128;
        return seq;
    }

    /**
     * Post-increment: the value before adding one is returned, so the first call returns 0 and
     * leaves 1.
     */
    static int access$3900(EventReporter reporter) {
        int i = tickBase + 101;
        int next = tickIndex = i % 128;
        int index = reporter.eventIndex++;
        next += 1;
        tickBase = next % 128;
        return index;
    }

    public final void sendBatch(JSONArray events, boolean isIntermediate, final EventCallback callback) {
        // Queues the batch and returns at once; the callback is passed to PostBatchTask unchanged.
        this.worker.post(new PostBatchTask(this, isIntermediate, events, callback));
        int i = tickIndex + 51;
        tickBase = i % 128;
        if (!(i % 2 != 0)) {
            try {
                int ignored = 68 / 0;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Both counters start at 0 and 1 and are kept in the range 0 to 127 by the % 128 updates; they
     * are static and shared by every EventReporter.
     */
    static int tickBase;
    static int tickIndex;
    /**
     * Round-key table that encryptBlocks clones at the start of each call, so expandKey changes
     * only the copy.
     */
    private static int[] keyTable;
    /**
     * These three values and keyChar are XORed into every output char of decryptChars, along with
     * the running key.
     */
    private static long seedLong;
    private static int seedInt;
    private static char keyChar;

    static {
        tickIndex = 0;
        tickBase = 1;

        keyTable = new int[]{};
        seedLong = 0L;
        seedInt = 0;

        keyChar = '\u26f2';
    }

    // Decodes a string from its base, input and key parts.
    private static String decryptChars(String s1, char keyChar, String s2, int keyInt, String s3) {
        char[] s1chars = (s1 != null) ? s1.toCharArray() : null; 
        char[] s2chars = (s2 != null) ? s2.toCharArray() : null; 
        char[] s3chars = (s3 != null) ? s3.toCharArray() : null; 

        // The whole loop holds StringDecoderState.LOCK, because index and lastChar are static
        // fields shared by every caller.
        synchronized (StringDecoderState.LOCK) {
            final int inputLen = s2chars.length; 
            // The clones leave the caller's arrays untouched; only the copies change from char to
            // char.
            char[] key = s3chars.clone(); 
            char[] baseAsInt = s1chars.clone(); 
            key[0] = (char) (key[0] ^ keyChar); 
            baseAsInt[2] = (char) (baseAsInt[2] + keyInt);
            char[] encoded = new char[inputLen]; 
            StringDecoderState.index = 0;
            while (StringDecoderState.index < inputLen) {
                // Three slots of the four-slot state rotate with the index: index 0 uses slots 2,
                // 3 and 0, and index 1 uses slots 3, 0 and 1.
                int ndx1 = (StringDecoderState.index + 2) % 4;
                int ndx2 = (StringDecoderState.index + 3) % 4;
                int ndx3 = StringDecoderState.index % 4;

                // t is (key[ndx3]*32718 + base[ndx1]) mod 65535. The quotient of the same form
                // using key[ndx2] becomes the next base value, and both are cast to 16-bit chars.
                char t = (char) (((key[ndx3] * 32718) + baseAsInt[ndx1]) % 65535); 
                baseAsInt[ndx2] = (char) (((key[ndx2] * 32718) + baseAsInt[ndx1]) / 65535);
                key[ndx2] = t; 
                StringDecoderState.lastChar = t;
                // The output char is the input char XORed with the fresh key value and the static
                // seeds.
                t = (char) (s2chars[StringDecoderState.index] ^ key[ndx2] ^ seedLong ^ seedInt ^ EventReporter.keyChar);
                encoded[StringDecoderState.index] = t; 
                StringDecoderState.index++;
            }
            return new String(encoded);
        }
    }

    // Turns packed int blocks into a string of the given length.
    private static String encryptBlocks(int[] blocks, int prefixLen) {
        // Reads blocks two ints at a time and splits each int into high and low 16-bit chars, so
        // blocks needs an even length. The output holds twice as many chars as blocks has ints,
        // and only the first prefixLen are kept.
        synchronized (BlockCipherState.LOCK) {
            final char[] d = new char[4]; 
            char[] encoded = new char[blocks.length << 1];
            int[] s = keyTable.clone();
            BlockCipherState.pos = 0;
            while (BlockCipherState.pos < blocks.length) {
                d[0] = (char) (blocks[BlockCipherState.pos] >> 16);
                d[1] = (char) (blocks[BlockCipherState.pos]);
                d[2] = (char) (blocks[BlockCipherState.pos + 1] >> 16); 
                d[3] = (char) (blocks[BlockCipherState.pos + 1]);
                // Rebuilds the two 32-bit halves; (d[0] << 16) + d[1] gives back the original int.
                BlockCipherState.left = (d[0] << 16) + d[1]; 
                BlockCipherState.right = (d[2] << 16) + d[3];
                BlockCipherState.expandKey(s);
                // Sixteen rounds, each XORing the left half with s[i], mixing it into the right
                // half and then swapping the halves.
                for (int i = 0; i < 16; i++) { 
                    BlockCipherState.left ^= s[i];
                    BlockCipherState.right = BlockCipherState.mix(BlockCipherState.left) ^ BlockCipherState.right; 
                    int temp = BlockCipherState.left;
                    BlockCipherState.left = BlockCipherState.right;
                    BlockCipherState.right = temp;
                }
                // Undoes the last round's swap, then XORs in s[16] and s[17], so the key table
                // must hold at least 18 words.
                int tempLeft = BlockCipherState.left;
                BlockCipherState.left = BlockCipherState.right;
                BlockCipherState.right = tempLeft;
                BlockCipherState.right ^= s[16];
                BlockCipherState.left ^= s[17];
                int c2 = BlockCipherState.right;
                int c1 = BlockCipherState.left;
                d[0] = (char) (c1 >>> 16);
                d[1] = (char) (c1);
                d[2] = (char) (c2 >>> 16); 
                d[3] = (char) (c2);
                BlockCipherState.expandKey(s);
                encoded[BlockCipherState.pos << 1] = d[0];
                encoded[(BlockCipherState.pos << 1) + 1] = d[1];
                encoded[(BlockCipherState.pos << 1) + 2] = d[2];
                encoded[(BlockCipherState.pos << 1) + 3] = d[3];
                BlockCipherState.pos += 2;
            }
            return new String(encoded, 0, prefixLen);
        }
    }

    public final synchronized void sendEvent(String eventType, JSONObject event, JSONObject metadata, boolean isAdvertising, EventCallback callback) {
        // The lock covers only the posting; PostEventTask does the work later on the worker
        // thread.
        this.worker.post(new PostEventTask(this, eventType, event, metadata, isAdvertising, callback));
        int i = tickIndex + 87;
        tickBase = i % 128;
        int parity = i % 2;
    }

    // Returns the event index, or 1 while it is still 0.
    private int getEventIndex() {
        int i = tickIndex + 19;
        int next = i % 128;
        tickBase = next;
        boolean z = i % 2 == 0;
        int tmpEventIndex = this.eventIndex;
        if ((tmpEventIndex == 0 ? 1 : 0) != 1) {
            return tmpEventIndex;
        }
        next += 103;
        tickIndex = next % 128;
        return 1;
    }

    /**
     * Adds device info to the event.
     */
    private synchronized void attachDeviceInfo(JSONObject event) {
        int i = tickBase + 83;
        tickIndex = i % 128;
        int i2 = i % 2;
        // Nests the four device fields as one JSON object under a single key; on JSONException it
        // logs the error and leaves the object without device info.
        DeviceInfo device = ServiceLocator.get().getDeviceInfo();
        JSONObject deviceInfo = JsonBuilder.build(device.getBundleId(), device.getDeviceModel(), device.getOsVersion(), device.getSdkVersion());
        try {
            event.put(decryptChars("", (char) View.MeasureSpec.makeMeasureSpec(0, 0), "", -565801302 - (ViewConfiguration.getTapTimeout() >> 16), "").intern(), deviceInfo);
        } catch (JSONException e) {
            Logger.error(encryptBlocks(new int[]{}, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 23).intern(), decryptChars("", (char) ((ViewConfiguration.getGlobalActionKeyTimeout() > 0 ? 1 : (ViewConfiguration.getGlobalActionKeyTimeout() == 0 ? 0 : -1)) + 18952), "", View.resolveSize(0, 0), "").intern(), e);
            return;
        }
        int i3 = tickIndex + 67;
        tickBase = i3 % 128;
    }

    @Override
    public final JSONObject addMetadata(JSONObject event, boolean isAd, boolean isDeviceInfo, boolean isBlacklist) throws JSONException {
        long t1;
        long t2;
        synchronized (this) {
            // Both clocks are read one after the other under the instance lock, so concurrent
            // calls cannot interleave the two readings.
            t1 = Clock.monotonicMs(); 
            t2 = Clock.wallMs();
        }
        JSONObject metaData = super.addMetadata(event, isAd, isDeviceInfo, isBlacklist);
        try {
            // optLong gives 0 when the delay key is absent, which skips the adjustment; the key is
            // removed in either case, so it never reaches the output.
            long delay = metaData.optLong(EventKeys.DELAY);
            metaData.remove(EventKeys.DELAY);
            if (0 != delay) {
                // Worked case with t1 = 10000, t2 = 50000 and delay = 4000: the raw t1 and t2 are
                // stored under their own keys, then t1 becomes 4000 and t2 becomes 50000 - (10000
                // - 4000) = 44000. This turns the earlier monotonic reading held in delay into the
                // matching wall time.
                long adjustedT2 = t2 - (t1 - delay);
                metaData.put(encryptBlocks(new int[]{}, (byte) KeyEvent.getModifierMetaStateMask() + 4).intern(), t1);
                metaData.put(encryptBlocks(new int[]{}, (ViewConfiguration.getFadingEdgeLength() >> 16) + 3).intern(), t2);
                t1 = delay;
                t2 = adjustedT2;
            }
            metaData.put(decryptChars("", (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 48420), "", (ViewConfiguration.getMinimumFlingVelocity() >> 16) - 1771427084, "").intern(), t1);
            metaData.put(decryptChars("", (char) (64238 - View.resolveSizeAndState(0, 0, 0)), "", Drawable.resolveOpacity(0, 0), "").intern(), t2);
            metaData.put(decryptChars("", (char) (android.os.Process.getGidForName("") + 29821), "", 1 - (ViewConfiguration.getGlobalActionKeyTimeout() > 0 ? 1 : (ViewConfiguration.getGlobalActionKeyTimeout() == 0 ? 0 : -1)), "").intern(), this.sourceTag);
            metaData.put(encryptBlocks(new int[]{}, (ViewConfiguration.getLongPressTimeout() >> 16) + 3).intern(), this.sessionId);
            // Reads eventIndex through getEventIndex without advancing it, so the value stored is
            // never 0.
            metaData.put(encryptBlocks(new int[]{}, ExpandableListView.getPackedPositionType(0) + 3).intern(), getEventIndex());
            // The flag is added only while SdkSettings reports it is enabled; otherwise the key is
            // absent rather than false.
            if (SdkSettings.instance().isEnabled()) {
                long threadTime = SystemClock.currentThreadTimeMillis();
                long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                metaData.put(decryptChars("", (char) ((threadTime < -1L ? -1 : (threadTime == -1L ? 0 : 1)) + 6264), "", 1 - (zoomTimeout < 0L ? -1 : (zoomTimeout == 0L ? 0 : 1)), "").intern(), true);
            }
            if (isDeviceInfo) {
                attachDeviceInfo(metaData);
            }
            return metaData;
        } catch (JSONException e) {
            Logger.error(encryptBlocks(new int[]{}, ((double) AudioTrack.getMinVolume() > 0.0d ? 1 : ((double) AudioTrack.getMinVolume() == 0.0d ? 0 : -1)) + 23).intern(), encryptBlocks(new int[]{}, (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 24).intern(), e);
            return metaData;
        }
    }

    /**
     * Receives a generated event as JSON; sendEvent and sendBatch pass it to their tasks
     * unchanged.
     */
    public interface EventCallback {
        void onEventGenerated(JSONObject jSONObject);
    }

}
