// Stand-in for Facebook's service (the Facebook app or Facebook's login and feed pages), which cannot be
// reached here. The real SDK starts FacebookActivity for a result, for a login or for a share dialog; the
// host (a test under Robolectric) hands that intent to answerLogin or answerShare, which give back what
// FacebookActivity returns once the service has answered: for a login, the request with an access token
// of the user below (a Facebook token that the backend stand-in in stubs/server knows); for a share, the
// id of the new post.
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.NativeProtocol;

public class FacebookServiceStandIn {

    /** The Facebook token and user id of the person who signs in. */
    public static String token = "fb-token-dana";
    public static String userId = "10001";

    private static int posts = 0;

    /** The result of the FacebookActivity that a login intent starts: the user is signed in. */
    public static Intent answerLogin(Intent loginIntent) {
        Bundle extras = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY);
        LoginClient.Request request = extras.getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId,
                request.getPermissions(), null, AccessTokenSource.WEB_VIEW, null, null);
        Intent result = new Intent();
        result.putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
        return result;
    }

    /** The result of the FacebookActivity that a share dialog intent starts: the link is posted. */
    public static Intent answerShare(Intent dialogIntent) {
        Bundle values = new Bundle();
        values.putString("post_id", userId + "_" + (++posts));
        return NativeProtocol.createProtocolResultIntent(dialogIntent, values, null);
    }
}
