/*
 * With selector 0, formats a Byte as two lowercase hex digits; any other selector returns whatever
 * ValueHolder.instance currently holds.
 */
package plugin.rtc;

import kotlin.jvm.functions.Function1;

import supply.ValueHolder;

public final class ByteFormatter implements Function1 {
    public final int selector;

    public ByteFormatter(int selector) {
        this.selector = selector;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                // Masking with 0xff maps negative bytes to 0 to 255, so -1 prints as ff.
                return String.format("%02x", (Byte) obj & 0xff);
            default:
                return ValueHolder.instance.get();
        }
    }
}
