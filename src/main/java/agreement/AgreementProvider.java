package agreement;

import android.content.Context;

/**
 * Where the user agreement and the privacy policy pages are.
 */
public interface AgreementProvider {
    String getUserAgreementUrl(Context context);

    String getPrivacyPolicyUrl(Context context);
}
