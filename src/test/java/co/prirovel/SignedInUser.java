package co.prirovel;

import org.apache.http.Header;

import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;

/**
 * A user who signed in earlier: the backend stand-in's session cookie is in the app's cookie store
 * and the answer of user/authenticate/ is stored under "me", as the login screen leaves them.
 */
public final class SignedInUser {

    private SignedInUser() {
    }

    public static void signIn(String facebookToken) {
        final boolean[] done = new boolean[1];
        PrirovelClientUsage.login(facebookToken, PrirovelApplication.getAppContext(),
                new PrirovelAsyncHttpResponseHandler(PrirovelApplication.getAppContext(), false, "") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);
                        try {
                            data.getJSONObject("user").put("access_token", facebookToken);
                            data.remove("response_code");
                            PrirovelSpHelper.saveString("me", data.toString());
                        } catch (Exception e) {
                            throw new AssertionError(e);
                        }
                        done[0] = true;
                    }
                });
        AppTestCase.waitUntil(() -> done[0]);
    }
}
