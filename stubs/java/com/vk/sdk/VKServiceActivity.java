package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Stand-in for the VK sign-in screen: it signs a new user in at once, with no VK account, and
 * answers a token, the user id, and an email when the "email" scope was asked for.
 */
public class VKServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SecureRandom random = new SecureRandom();
        String userId = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
        Intent result = new Intent()
                .putExtra("access_token", new BigInteger(256, random).toString(16))
                .putExtra("user_id", userId);
        String[] scope = getIntent().getStringArrayExtra("scope");
        if (scope != null && Arrays.asList(scope).contains("email")) {
            result.putExtra("email", "id" + userId + "@vk.example");
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
