/*
 * Registers, with the UrlManager singleton, one API root and one multimedia root for each of ten
 * Url.UrlType environments. Each API root carries a TokenLogin whose three values are stored
 * encoded and passed with isEncrypted true, so TokenLogin decodes them when it is built. Root
 * strings go through the public UrlRootHerow constructors, which always mark them as encoded.
 * Multimedia roots are built without a TokenLogin. initialize must run before
 * UrlOption.initInstance, and UrlOptionHerow.initInstance calls them in that order.
 */
package com.zenratec.herow.url;

import com.zenratec.util.connection.Url;
import com.zenratec.util.connection.UrlManager;

/**
 * Holds only static code; the private constructor prevents instances.
 */
public final class HerowUrlBuilder {

    /**
     * Builds every TokenLogin before any association, so if one value fails to decode or decrypt,
     * its constructor throws IllegalArgumentException and no root is registered.
     */
    public static void initialize() {
        // The final true tells TokenLogin to Base64-decode login and uri and to decrypt the
        // password.
        final TokenLogin localToken = new TokenLogin("MTE1OTU5NTM0MTQ=", "kzFlPcX+/7B0nXERkNK32cWxglj8ESgMta7DFCl5hPgaTcbCo+xeILQkFcQBgNcL",
                "aHR0cDovL2xvY2FsaG9zdDo5MDAwL2xvZ2luLw==", true);

        final TokenLogin demoToken = new TokenLogin("NjIxOTUyMDE0NDg=", "Z5Il3ihf4hOHsl8kqgEIkIRTcw5Ac3r3Y0kNMRAYWPOc+nIDKGaO7Q8i7TBmf9NM",
                "aHA7tNrdM6slN4FuwP8mlLg4QNcgG3TsaoOdfzHpyK2stOnuQ6Xv", true);
        final TokenLogin devToken = new TokenLogin("MjQ5NTkxNDQ4Ng==", "0QjPw9ePZYtU6CUzd96+i4qT/piWdfOS9oBiJeDSkM+W5PMcqFnRJamxQS0kaKXv",
                "aHA7tNrdM6slN4FuwP8mlLg4QNcgG3TsaoOdfzHpyK2stOnuQ6Xv", true);
        final TokenLogin itgADTAGToken = new TokenLogin("MTQ0ODYyNDk1OQ==", "drR1scrYDV1kxqq7SAcZL6svENlN7wI03b+bd5EG0wT+5X5QW7f3AT3dG1ju3t0o",
                "aHA7tNrdM6slN4FuwP8mlLg4QNcgG3TsaoOdfzHpyK2stOnuQ6Xv", true);
        final TokenLogin preProdADTAGToken = new TokenLogin("eDFsdTlrMDg5bTM=", "TZOa01+uvH2aXVMuPOo5mrS6jqLFqeevZvCsgMf1oR75Bw68f8N/Ve9/GqmS8QWM",
                "aHR0cDovL2xvY2FsaG9zdDo5MDAwL2xvZ2lu", true);
        final TokenLogin prodADTAGToken = new TokenLogin("MzMzZWU0YjA5YTM=", "SLQeT+8PNtmrdlqbPHGA2/nkoTvkv7AjRHsD84MsdEHnLgq9ZLXcVAgUvQm49Jx5",
                "aHR0cHM6Ly93d3cuYWR0YWcuZnI=", true);
        final TokenLogin prodUSADTAGToken = new TokenLogin("MjQ5NTkxNDQ4Ng==", "afWZV2ZoKaV0tQwSQcmpE89ymqgD9G8K081O3jlMzGbMEemAyd27dk9kImqVAYiu",
                "aHA7tNrdM6slN4FuwP8mlLg4QNcgG3TsaoOdfzHpyK2stOnuQ6Xv", true);
        final TokenLogin itgToken = new TokenLogin("NDM4NDM4NDE0Mw==", "hvoCZMgYdW0JInCneq/EeBTGZ5Fm/1o+BgV+IUS19NVBiTb09WLnJEnKzEYd0h7M",
                "aHR0cHM6Ly9tLWl0Zy5oZXJvdy5pbw==", true);
        final TokenLogin preProdToken = new TokenLogin("MjMxMTcwNTkyMw==", "t0Ob5OL9Jw1fPn96XPryu+HepjkqJ53GlP9qZF7tu4npZo1TxfDfrsD8d0Yawyzg",
                "aHR0cHM6Ly9tLXByZXByb2QuaGVyb3cuaW8=", true);
        final TokenLogin prodToken = new TokenLogin("OTkzNzE1NjQyOA==", "EjMLWIs3kkmAUozFEYtUoH4x11WCui0pBfmRXfZEugYdr37tybR+UrQ5cDYbbE4/",
                "aHR0cHM6Ly9tLmhlcm93Lmlv", true);


        // Each call binds an environment type to its API root; the same root string is reused for
        // that type's multimedia mapping below.
        UrlManager.INSTANCE.associate(Url.UrlType.LOCAL, new UrlRootHerow("aHR0cDovLzE5Mi4xNjguMi40ODo5MDgw", localToken));
        UrlManager.INSTANCE.associate(Url.UrlType.DEMO, new UrlRootHerow("aHR0cHM6Ly9tLWRlbW8uYWR0YWcuZXU=", demoToken));
        UrlManager.INSTANCE.associate(Url.UrlType.DEV, new UrlRootHerow("aHR0cHM6Ly9tLWRldi5hZHRhZy5ldQ==", devToken));
        UrlManager.INSTANCE.associate(Url.UrlType.ITG_ADTAG, new UrlRootHerow("aHR0cHM6Ly9tLWl0Zy5hZHRhZy5ldQ==", itgADTAGToken));
        UrlManager.INSTANCE.associate(Url.UrlType.PRE_PROD_ADTAG, new UrlRootHerow("aHR0cHM6Ly9tLXByZXByb2QuYWR0YWcuZXU=", preProdADTAGToken));
        UrlManager.INSTANCE.associate(Url.UrlType.PROD_ADTAG, new UrlRootHerow("aHR0cHM6Ly9tLmFkdGFnLmV1", prodADTAGToken));
        UrlManager.INSTANCE.associate(Url.UrlType.PROD_US_ADTAG, new UrlRootHerow("aHR0cHM6Ly9tLmFkdGFnLm5ldHdvcms=", prodUSADTAGToken));
        UrlManager.INSTANCE.associate(Url.UrlType.ITG, new UrlRootHerow("aHR0cHM6Ly9tLWl0Zy5oZXJvdy5pbw==", itgToken));
        UrlManager.INSTANCE.associate(Url.UrlType.PRE_PROD, new UrlRootHerow("aHR0cHM6Ly9tLXByZXByb2QuaGVyb3cuaW8=", preProdToken));
        UrlManager.INSTANCE.associate(Url.UrlType.PROD, new UrlRootHerow("aHR0cHM6Ly9tLmhlcm93Lmlv", prodToken));

        // Multimedia roots use the one-argument UrlRootHerow constructor, so their getTokenLogin
        // returns null. Requests on them must not go through UrlAdtag.appendInURLDescription,
        // which dereferences the token.
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.LOCAL, new UrlRootHerow("aHR0cDovLzE5Mi4xNjguMi40ODo5MDgw"));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.DEMO, new UrlRootHerow("aHR0cHM6Ly9tLWRlbW8uYWR0YWcuZXU="));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.DEV, new UrlRootHerow("aHR0cHM6Ly9tLWRldi5hZHRhZy5ldQ=="));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.ITG_ADTAG, new UrlRootHerow("aHR0cHM6Ly9tLWl0Zy5hZHRhZy5ldQ=="));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.PRE_PROD_ADTAG, new UrlRootHerow("aHR0cHM6Ly9tLXByZXByb2QuYWR0YWcuZXU="));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.PROD_ADTAG, new UrlRootHerow("aHR0cHM6Ly9tLmFkdGFnLmV1"));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.PROD_US_ADTAG, new UrlRootHerow("aHR0cHM6Ly9tLmFkdGFnLm5ldHdvcms="));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.ITG, new UrlRootHerow("aHR0cHM6Ly9tLWl0Zy5oZXJvdy5pbw=="));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.PRE_PROD, new UrlRootHerow("aHR0cHM6Ly9tLXByZXByb2QuaGVyb3cuaW8="));
        UrlManager.INSTANCE.associateMultimedia(Url.UrlType.PROD, new UrlRootHerow("aHR0cHM6Ly9tLmhlcm93Lmlv"));
    }

    private HerowUrlBuilder() {
        //nothing
    }
}
