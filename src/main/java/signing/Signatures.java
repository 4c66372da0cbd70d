package signing;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class Signatures {
    private Signatures() {
    }

    /**
     * The package's signing certificates, encoded, in the order the platform lists them. From API
     * 28 they come from signingInfo when present (all signers of a multi-signer package, otherwise
     * the certificate history), else from signatures. Empty when there are none.
     */
    public static List<byte[]> certificateBytes(PackageInfo packageInfo) {
        // Used below API 28, or when signingInfo is null.
        Signature[] signatures = packageInfo.signatures;
        // signingInfo exists only from API 28, so the SDK check keeps older devices from reading
        // it.
        if (Build.VERSION.SDK_INT >= 28 && packageInfo.signingInfo != null) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            signatures = signingInfo.hasMultipleSigners()
                    ? signingInfo.getApkContentsSigners()
                    : signingInfo.getSigningCertificateHistory();
        }
        List<byte[]> certificates = new ArrayList<>();
        if (signatures != null) {
            for (Signature signature : signatures) {
                certificates.add(signature.toByteArray());
            }
        }
        return certificates;
    }
}
