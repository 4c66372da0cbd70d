/*
 * Bridges callbacks from media playback, Flutter key handling and a Flutter method channel to one
 * target object held per instance. Each interface method casts target to the type it needs and
 * forwards to it, so an instance works only for the callback whose target type it was built with;
 * a mismatched target fails with ClassCastException. The kind field picks between two behaviours
 * in accept and invoke and is ignored by every other method. onMethodCall treats target as the
 * main activity and answers three calls: enabling one component alias among several, reporting
 * signing certificates with a digest, and reading a text value from the APK signing block.
 */
package plugin.rtc;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingSeiMessageQueue;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.preload.BasePreloadManager;
import androidx.media3.exoplayer.source.preload.PreloadException;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleExtractor;
import androidx.media3.extractor.ts.SeiReader;

import com.hongguo.app.MainActivity;

import io.flutter.embedding.android.KeyChannelResponder;
import io.flutter.embedding.android.KeyboardManager;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import signing.Signatures;

import subtitle.CuesListener;

public final class ChannelCallDispatcher implements MethodChannel.MethodCallHandler, ViewUtils.ViewVisitor,
        ListenerSet.Event, DefaultTrackSelector.TrackInfo.Factory, TrackSelectionUtil.AdaptiveTrackSelectionFactory,
        BinarySearchSeeker.SeekTimestampConverter, Consumer, ReorderingSeiMessageQueue.SeiConsumer,
        KeyEventChannel.EventResponseHandler {
    /**
     * Selects the branch in accept and invoke: 7 picks the first branch of accept, 2 the first of
     * invoke, and every other value the default branch.
     */
    public final int kind;
    /**
     * Receiver of every forwarded call; its runtime type must match the callback in use.
     */
    public final Object target;

    public ChannelCallDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object value) {
        switch (this.kind) {
            case 7:
                SubtitleExtractor.a((SubtitleExtractor) this.target, (CuesWithTiming) value);
                return;
            // Any kind other than 7, including values meant for other callbacks, lands here and
            // requires a CuesListener target.
            default:
                CuesWithTiming cues = (CuesWithTiming) value;
                ((CuesListener) this.target).onCues(cues);
                return;
        }
    }

    @Override // androidx.media3.container.ReorderingSeiMessageQueue.SeiConsumer
    public void consume(long presentationTimeUs, ParsableByteArray seiBuffer) {
        SeiReader.a((SeiReader) this.target, presentationTimeUs, seiBuffer);
    }

    @Override // androidx.media3.exoplayer.trackselection.DefaultTrackSelector.TrackInfo.Factory
    public List create(int rendererIndex, TrackGroup trackGroup, int[] formatSupports) {
        return DefaultTrackSelector.a((DefaultTrackSelector.Parameters) this.target, rendererIndex, trackGroup, formatSupports);
    }

    @Override // androidx.media3.exoplayer.trackselection.TrackSelectionUtil.AdaptiveTrackSelectionFactory
    public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
        return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) this.target, definition);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object listener) {
        switch (this.kind) {
            case 2:
                BasePreloadManager.a((MediaSource) this.target, (BasePreloadManager.Listener) listener);
                return;
            default:
                BasePreloadManager.e((PreloadException) this.target, (BasePreloadManager.Listener) listener);
                return;
        }
    }

    @Override // io.flutter.embedding.engine.systemchannels.KeyEventChannel.EventResponseHandler
    public void onFrameworkResponse(boolean handled) {
        KeyChannelResponder.a((KeyboardManager.Responder.OnKeyEventHandledCallback) this.target, handled);
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Only this callback assumes target is the activity, reading its iconAliases map and
        // package data.
        MainActivity activity = (MainActivity) this.target;
        String method = methodCall.method;
        if (method != null) {
            // Dispatch compares hash codes first and then confirms with equals, so a null name, or
            // one that only shares a hash code, falls through to notImplemented.
            int hashCode = method.hashCode();
            if (hashCode != -366629798) {
                if (hashCode != -261278912) {
                    if (hashCode == 1984654331 && method.equals("setIcon")) {
                        String iconName = (String) methodCall.argument("icon");
                        // A missing icon argument is treated as a request for the default entry.
                        if (iconName == null) {
                            iconName = "default";
                        }
                        String alias = activity.iconAliases.get(iconName);
                        // Unknown names fall back to the default alias; if the map has no default
                        // entry, requireNonNull throws before the try block, so the call fails
                        // with an error instead of answering false.
                        if (alias == null) {
                            Object fallback = activity.iconAliases.get("default");
                            Objects.requireNonNull(fallback);
                            alias = (String) fallback;
                        }
                        PackageManager packageManager = activity.getPackageManager();
                        String packageName = activity.getPackageName();
                        try {
                            // Component names append the alias directly to the package name, so
                            // alias values must already carry any separator, e.g. package app.x
                            // with alias .A gives app.x.A.
                            packageManager.setComponentEnabledSetting(new ComponentName(packageName, packageName + alias), 1, 1);
                            for (Map.Entry entry : (Set<Map.Entry>) ((Map) activity.iconAliases).entrySet()) {
                                String otherAlias = (String) entry.getValue();
                                // Every entry whose value equals the chosen alias is skipped, so
                                // keys sharing that alias never undo the state 1 just set.
                                if (!Objects.equals(otherAlias, alias)) {
                                    packageManager.setComponentEnabledSetting(new ComponentName(packageName, packageName + otherAlias), 2, 1);
                                }
                            }
                            result.success(Boolean.TRUE);
                            return;
                        } catch (Exception e) {
                            // Any failure from the package manager is answered as false rather
                            // than as a channel error.
                            result.success(Boolean.FALSE);
                            return;
                        }
                    }
                } else if (method.equals("getSigningCerts")) {
                    String nonceArgument = (String) methodCall.argument("nonce");
                    // An absent nonce hashes as zero bytes, so the digest then covers only the
                    // certificates.
                    String nonce = nonceArgument == null ? "" : nonceArgument;
                    HashMap map = new HashMap();
                    map.put("packageName", activity.getPackageName());
                    int sdkInt = Build.VERSION.SDK_INT;
                    map.put("androidSdk", Integer.valueOf(sdkInt));
                    // Stays empty if the package lookup fails, giving an empty certs list and a
                    // digest of the nonce alone; versionName and versionCode are then absent from
                    // the map.
                    List certificates = Collections.emptyList();
                    try {
                        // The flag passed is chosen by SDK level 28, the same split used for the
                        // version code below.
                        PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), sdkInt >= 28 ? 134217728 : 64);
                        String versionName = packageInfo.versionName;
                        map.put("versionName", versionName != null ? versionName : "");
                        // Before SDK 28 the int versionCode is widened, so the map holds a Long on
                        // every SDK level.
                        map.put("versionCode", Long.valueOf(sdkInt >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode));
                        certificates = Signatures.certificateBytes(packageInfo);
                    } catch (Exception e) {
                    }
                    // Each certificate becomes one Base64 string, kept in the order the
                    // certificate list returns.
                    ArrayList encodedCertificates = new ArrayList(certificates.size());
                    for (byte[] certificate : (List<byte[]>) certificates) {
                        encodedCertificates.add(Base64.encodeToString(certificate, 2));
                    }
                    map.put("certs", encodedCertificates);
                    MessageDigest messageDigest;
                    try {
                        messageDigest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        // The Java platform requires every implementation to support SHA-256, so
                        // this path is not expected; sneakyThrow rethrows without wrapping.
                        throw sneakyThrow(e);
                    }
                    // The hmac value is an unkeyed SHA-256 over the nonce's UTF-8 bytes followed
                    // by each certificate in list order, so reordering the certificates changes
                    // it.
                    byte[] bytes = nonce.getBytes(StandardCharsets.UTF_8);
                    messageDigest.update(bytes);
                    for (byte[] certificate : (List<byte[]>) certificates) {
                        messageDigest.update(certificate);
                    }
                    byte[] digest = messageDigest.digest();
                    StringBuilder hex = new StringBuilder();
                    ByteFormatter formatter = new ByteFormatter(0);
                    for (byte value : digest) {
                        // Each byte becomes two hex digits, giving a 64-character string for the
                        // 32-byte digest.
                        hex.append(formatter.invoke(Byte.valueOf(value)));
                    }
                    map.put("hmac", hex.toString());
                    result.success(map);
                    return;
                }
            } else if (method.equals("getChannelCode")) {
                // The channel code is read from the installed APK file; any I/O or parsing
                // failure, or a missing entry, answers null.
                String sourceDir = activity.getApplicationInfo().sourceDir;
                String code = null;
                try {
                    String found = null;
                    try (RandomAccessFile randomAccessFile = new RandomAccessFile(sourceDir, "r")) {
                        long length = randomAccessFile.length();
                        // Files under 32 bytes are skipped without error, leaving the result null.
                        if (length >= 32) {
                            // Reads at most the final 65557 bytes: for a 100000-byte file the tail
                            // covers offsets 34443 to 99999, while a smaller file is read whole.
                            int tailSize = (int) Math.min(length, 65557);
                            byte[] tail = new byte[tailSize];
                            randomAccessFile.seek(length - tailSize);
                            randomAccessFile.readFully(tail);
                            // Search backwards for the ZIP end-of-central-directory signature
                            int eocdOffset = tailSize - 22;
                            // Scanning starts at tailSize - 22 and steps back one byte at a time;
                            // passing offset 0 without a match sets -1 and ends the search.
                            while (true) {
                                if (eocdOffset >= 0) {
                                    if (ApkSigBlockUtils.readIntLe(tail, eocdOffset) == 101010256) {
                                        break;
                                    } else {
                                        eocdOffset--;
                                    }
                                } else {
                                    eocdOffset = -1;
                                    break;
                                }
                            }
                            if (eocdOffset >= 0) {
                                // The 4-byte little-endian value at eocdOffset + 16 gives the
                                // central directory start, masked so it reads as unsigned.
                                long centralDirOffset = ApkSigBlockUtils.readIntLe(tail, eocdOffset + 16) & 4294967295L;
                                // The lower bound of 32 leaves room for the 24-byte footer read
                                // just before this offset.
                                if (centralDirOffset >= 32 && centralDirOffset <= length) {
                                    // Footer of the signing block: 8-byte size followed by the magic
                                    byte[] footer = new byte[24];
                                    randomAccessFile.seek(centralDirOffset - 24);
                                    randomAccessFile.readFully(footer);
                                    byte[] magic = ApkSigBlockUtils.apkSigBlockMagic;
                                    // Guards the footer layout: the magic must fit in the 16 bytes
                                    // after the 8-byte size field.
                                    if (magic.length + 8 <= 24) {
                                        boolean magicMatches = true;
                                        for (int index = 0; index < magic.length; index++) {
                                            if (footer[8 + index] != magic[index]) {
                                                magicMatches = false;
                                                break;
                                            }
                                        }
                                        if (magicMatches) {
                                            long blockSize = ApkSigBlockUtils.readLongLe(footer, 0);
                                            // The block is blockSize bytes plus its own leading
                                            // 8-byte size field; with the central directory at
                                            // 5000 and blockSize 1000, blockStart is 3992 and the
                                            // block is 1008 bytes long.
                                            long blockStart = centralDirOffset - blockSize - 8;
                                            if (blockStart >= 0 && 8 + blockStart <= length) {
                                                int blockLength = (int) (centralDirOffset - blockStart);
                                                byte[] block = new byte[blockLength];
                                                randomAccessFile.seek(blockStart);
                                                randomAccessFile.readFully(block);
                                                // The leading size field must repeat the footer's
                                                // size, otherwise the block is ignored.
                                                if (ApkSigBlockUtils.readLongLe(block, 0) == blockSize) {
                                                    // Walk the length-prefixed ID/value pairs
                                                    int pairsEnd = blockLength - 24;
                                                    int position = 8;
                                                    while (position + 8 <= pairsEnd) {
                                                        // Each pair holds an 8-byte length, then a 4-byte ID
                                                        // and the value; a length under 4 cannot hold the ID
                                                        // and ends the walk.
                                                        int entryLength = (int) ApkSigBlockUtils.readLongLe(block, position);
                                                        if (entryLength < 4) {
                                                            break;
                                                        }
                                                        // next points just past this pair, e.g. position 8
                                                        // with length 20 gives 36; a pair running past the
                                                        // block ends the walk instead of reading out of
                                                        // range.
                                                        int next = entryLength + position + 8;
                                                        if (next > blockLength) {
                                                            break;
                                                        }
                                                        if (ApkSigBlockUtils.readIntLe(block, position + 8) == 1397121896) {
                                                            // Value bytes run from after the ID to the end of
                                                            // the pair; with position 8 and length 20 that is
                                                            // offsets 20 to 35.
                                                            byte[] valueBytes = Arrays.copyOfRange(block, position + 12, next);
                                                            String text = new String(valueBytes, StandardCharsets.UTF_8);
                                                            int end = text.length() - 1;
                                                            int start = 0;
                                                            boolean startFound = false;
                                                            // Trims from both ends every character that is
                                                            // whitespace or a Unicode space char: start advances
                                                            // to the first kept character, then end moves back
                                                            // to the last one.
                                                            while (start <= end) {
                                                                boolean blank = Character.isWhitespace(text.charAt(!startFound ? start : end)) || Character.isSpaceChar(text.charAt(!startFound ? start : end));
                                                                if (startFound) {
                                                                    if (!blank) {
                                                                        break;
                                                                    } else {
                                                                        end--;
                                                                    }
                                                                } else if (blank) {
                                                                    start++;
                                                                } else {
                                                                    startFound = true;
                                                                }
                                                            }
                                                            String trimmed = text.subSequence(start, end + 1).toString();
                                                            // An all-blank value counts as no code, and the walk
                                                            // still stops here, so only the first pair with this
                                                            // ID is ever used.
                                                            found = trimmed.length() <= 0 ? null : trimmed;
                                                            break;
                                                        }
                                                        position = next;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    code = found;
                } catch (Exception e) {
                }
                result.success(code);
                return;
            }
        }
        result.notImplemented();
    }

    @Override // io.flutter.util.ViewUtils.ViewVisitor
    public boolean run(View view) {
        return ViewUtils.b((Class[]) this.target, view);
    }

    @Override // androidx.media3.extractor.BinarySearchSeeker.SeekTimestampConverter
    public long timeUsToTargetTime(long timeUs) {
        // The binary search target is a FLAC sample number, which the stream metadata derives from
        // the time in microseconds.
        return ((FlacStreamMetadata) this.target).getSampleNumber(timeUs);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so the original checked exception propagates
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
