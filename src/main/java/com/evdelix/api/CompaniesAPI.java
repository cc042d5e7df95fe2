/*
 * Builds the company search and create bodies, adds the client and user tokens, and sends them
 * through BaseAPI with codes 32 and 30. The caller's onResponse tells the two apart by those
 * codes. There is one shared instance, tied to the first context given.
 */
package com.evdelix.api;

import android.content.Context;

import com.google.gson.Gson;
import com.evdelix.CallBackInterface;
import com.evdelix.db.Company;
import com.evdelix.db.DB;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Company search and creation, shaped like PlacesAPI's searchPlaces and createPlace.
 */
public class CompaniesAPI extends BaseAPI {

    private static CompaniesAPI instance;
    private String APIMethodSearchCompanies = Defines.BASE_URL + "SearchCompanies";
    private String APIMethodCompanyCreate = Defines.BASE_URL + "CompanyCreate";

    public CompaniesAPI(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only the first Context is kept. Later ones are ignored.
     */
    public static CompaniesAPI getInstance(Context mContext){
        if (instance == null){
            instance = new CompaniesAPI(mContext);
        }
        return instance;
    }

    public void searchCompanies(String q, int company_type_id, int page, int limit, CallBackInterface callBack) {
        // Example: q "cafe", type -1, page 2, limit 20 give {q, page:2, limit:20, _ApiToken,
        // _UserToken}, with no company_type_id.
        JSONObject obj = new JSONObject();
        try {
            obj.put("q", q);
            // A negative type leaves the type filter out, as in searchPlaces.
            if (company_type_id > -1){
                obj.put("company_type_id", company_type_id);
            }
            obj.put("page", page);
            obj.put("limit", limit);
            obj.put("_ApiToken", Defines.API_TOKEN);
            // The user token is read from DB on every call, so the token stored at send time is
            // the one that goes out.
            obj.put("_UserToken", DB.getInstance(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(APIMethodSearchCompanies, 32, obj, callBack);
    }

    /**
     * Both tokens are written into the caller's Company before serializing, as createPlace does.
     */
    public void createCompany(Company company, CallBackInterface callBack) {
        Gson gson = new Gson();
        company._ApiToken = Defines.API_TOKEN;
        company._UserToken = DB.getInstance(mContext).getToken();
        // The tokens set above travel inside this JSON, next to the company's own fields.
        String jsonStr = gson.toJson(company);

        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendToServer(APIMethodCompanyCreate, 30, obj, callBack);
    }
}
