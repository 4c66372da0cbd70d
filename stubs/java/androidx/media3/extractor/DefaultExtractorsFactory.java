// Stand-in for media3's DefaultExtractorsFactory: its extension loaders look extractor constructors up by class name.
package androidx.media3.extractor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class DefaultExtractorsFactory {
    private DefaultExtractorsFactory() {
    }

    public static final class ExtensionLoader {
        public interface ConstructorSupplier {
            Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException;
        }
    }

    /**
     * Looks the class up directly; media3's FLAC loader first checks that the native FLAC library
     * is available and otherwise returns null.
     */
    public static Constructor a() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return Class.forName("androidx.media3.extractor.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor();
    }

    public static Constructor b() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return Class.forName("androidx.media3.extractor.amr.AmrExtractor").asSubclass(Extractor.class).getConstructor();
    }
}
