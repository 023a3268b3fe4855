/*
 * Builds POI and content-configuration endpoints; each method appends path segments and query
 * parameters to this instance and returns it for chaining.
 */
package com.zenratec.herow.url;

import android.text.TextUtils;

public class UrlPoi extends UrlAdtag {

    private static final String TAG = "UrlPoi";

    public UrlPoi getDeploymentConfig() {
        addPath(Path.CONTENT)
                .addPath(Path.ADLINKER)
                .addPath(Path.CONFIG);

        return this;
    }

    /**
     * from and size are always sent; sort and pattern are sent only when non-empty, so null or ""
     * leaves them out.
     */
    public UrlPoi findAll(int from, int size, String sort, String pattern) {
        addPath(Path.CONTENT)
                .addPath(Path.POI);

        addGetParameter(Parameter.FROM, from)
                .addGetParameter(Parameter.SIZE, size);

        if (!TextUtils.isEmpty(sort)) {
            addGetParameter(Parameter.SORT, sort);
        }

        if (!TextUtils.isEmpty(pattern)) {
            addGetParameter(Parameter.PATTERN, pattern);
        }

        return this;
    }

    /**
     * Same query as findForMobileApplication, but under the adlinker segment instead of v2.
     */
    public UrlPoi findForMobileApplicationWithGroupFilters(int page, int size, String sort, long fromDate) {
        addPath(Path.CONTENT)
                .addPath(Path.ADLINKER)
                .addPath(Path.POI)
                .addPath(Path.MOBILE_APPLICATION)
                .addPath(Path.FIND);

        addGetParameter(Parameter.PAGE, page)
                .addGetParameter(Parameter.SIZE, size);
        if (!TextUtils.isEmpty(sort)) {
            addGetParameter(Parameter.SORT, sort);
        }

        // fromDate is always sent, even when it is 0.
        addGetParameter(Parameter.FROM_DATE, fromDate);

        return this;
    }

    public UrlPoi findForMobileApplication(int page, int size, String sort, long fromDate) {
        addPath(Path.CONTENT)
                .addPath(Path.VERSION_2)
                .addPath(Path.POI)
                .addPath(Path.MOBILE_APPLICATION)
                .addPath(Path.FIND);

        addGetParameter(Parameter.PAGE, page)
                .addGetParameter(Parameter.SIZE, size);
        if (!TextUtils.isEmpty(sort)) {
            addGetParameter(Parameter.SORT, sort);
        }
        addGetParameter(Parameter.FROM_DATE, fromDate);
        return this;
    }

    /**
     * companyId goes into the path as the company_id path parameter rather than as a query value.
     */
    public UrlPoi getCategories(String companyId) {
        addPath(Path.AUTH)
                .addPath(Path.DEPLOYMENT)
                .addPath(Path.PARAMETER)
                .addPath(Path.FIELDS_BY_COMPANY)
                .addPathParameter(Parameter.COMPANY_ID, companyId);
        return this;
    }
}
