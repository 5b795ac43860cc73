/*
 * Checks that Gson fills an OAuthProvider's name, client id, authorization URL and logo URL from
 * JSON, and that a logo_url holding only a space reads back as null.
 */
package com.zenmebex.android.data.configuration;

import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OAuthProviderTest {
  static OAuthProvider read(String logo) {
    // Gson's lenient parsing accepts the unquoted names and values.
    return new Gson().fromJson("{name: Okta, client_id: app, authorization_url: auth, logo_url: '" + logo + "'}", OAuthProvider.class);
  }

  @Test public void readFromJson() {
    OAuthProvider p = read("logo");
    assertEquals("Okta app auth logo", p.getName() + " " + p.getClientId() + " " + p.getAuthorizationUrl() + " " + p.getLogoUrl());
    assertNull(read(" ").getLogoUrl());
  }
}
