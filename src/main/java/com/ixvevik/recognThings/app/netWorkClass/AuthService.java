/*
 * Wraps the HTTP calls of an online image recognition service. getAuth exchanges an API key and
 * secret for an access token. Each getDetect method reads an image file, turns it into a
 * URL-encoded Base64 form body, adds the token from GlobalInfo.getToken, posts it through
 * HttpUtil.post to one recognition endpoint and parses the reply as JSON. getCookResult posts a
 * keyword to a recipe search endpoint the same way, without a token. Every method catches all
 * exceptions and returns null on failure, so callers must check for null.
 */
package com.ixvevik.recognThings.app.netWorkClass;

import android.content.Context;
import android.util.Log;

import com.ixvevik.recognThings.app.constants.GlobalInfo;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.tools.Base64Util;
import com.ixvevik.recognThings.app.tools.FileUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 百度图像识别鉴权及识别接口
 */
public class AuthService {

    private static final String TAG = "AuthService";

    /**
     * 鉴权认证
     *
     * @param ak - 百度云官网获取的 Api Key
     * @param sk - 百度云官网获取的 SECRET KEY
     * @return assess token
     */
    public static String getAuth(String ak, String sk) {
        // 获取token地址
        String authHost = "https://aip.baidubce.com/oauth/2.0/token?";
        // Only the host is logged, not the full URL that carries both credentials.
        Log.i(TAG, "authHost is " + authHost);
        // ak and sk are appended without URL encoding, so they must already be URL-safe; an '&' in
        // either would start a new query parameter.
        String getAccessTokenUrl = authHost
                // 1. grant_type为固定参数
                + "grant_type=client_credentials"
                // 2. 官网获取的 API Key
                + "&client_id=" + ak
                // 3. 官网获取的 Secret Key
                + "&client_secret=" + sk;
        // Any failure, including a network error, an error status thrown by getInputStream, or a
        // body without access_token, is logged and ends in a null return. Callers must handle
        // null. The connection, and the stream read from it, is closed either way.
        HttpURLConnection connection = null;
        try {
            // The URL passes through HttpHelper.resolve before it is parsed; a result that URL
            // cannot parse throws MalformedURLException, and the method returns null.
            URL realUrl = new URL(HttpHelper.resolve(getAccessTokenUrl));
            // 打开和 URL 之间的连接
            connection = (HttpURLConnection) realUrl.openConnection();
            // This is a GET request with every parameter in the query string; no request body is
            // written.
            connection.setRequestMethod("GET");
            connection.connect();
            // 获取所有响应头字段
            Map<String, List<String>> map = connection.getHeaderFields();
            // 遍历所有的响应头字段
            for (String key : map.keySet()) {
                // Each response header is printed to standard error as one line, in the form
                // name--->[values].
                System.err.println(key + "--->" + map.get(key));
            }
            // 定义 BufferedReader输入流来读取 URL 的响应
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String result = "";
            String line;
            // Lines are joined with no separator, which does no harm to JSON because line breaks
            // between tokens are only whitespace.
            while ((line = in.readLine()) != null) {
                result += line;
            }
            // The body must be a single JSON object; an empty body or an array throws
            // JSONException, and the method returns null.
            JSONObject jsonObject = new JSONObject(result);
            String access_token = jsonObject.getString("access_token");
            Log.i(TAG, "getAuth():: access_token received");
            return access_token;
        } catch (Exception e) {
            Log.e(TAG, "Exception is " + e.toString());
            e.printStackTrace(System.err);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only when the try block threw, since the success path returns inside it.
        return null;
    }

    /**
     * 菜品识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectDishResult(Context ctx, String imgFile) {
        // Stays null if any step below throws, so null is the only failure signal; an error reply
        // from the service that is valid JSON is still returned as an object.
        JSONObject object = null;
        try {
            // The whole file is read into memory and then grows by about a third as Base64, so a
            // large photo is held in memory several times over.
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            // URL encoding is needed because Base64 uses '+', '/' and '=': a raw '+' in a form
            // body would be decoded as a space.
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");

            // Sent as filter_threshold; Java prints the double as 0.85 in the body.
            double threshold = 0.85;

            // With these values the body reads
            // image=<encoded>&top_num=5&filter_threshold=0.85&baike_num=5, and the trailing empty
            // string adds nothing.
            String param = "image=" + imgParam + "&top_num="
                    + 5 + "&filter_threshold=" + threshold
                    + "&baike_num=" + 5 + "";
            // The logged parameters include the whole encoded image, so this line can be very
            // long.
            Log.i(TAG, "getDetectDishResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v2/dish";
            // The token is fetched from GlobalInfo on every call and passed to HttpUtil.post as it
            // comes.
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            // A reply that is not a JSON object throws JSONException here, so the method returns
            // null.
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 动物识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectAnimalResult(Context ctx, String imgFile) {
        // Follows the same flow as getDetectDishResult; only the query parameters and the endpoint
        // differ.
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");

            // Sends top_num=6 and baike_num=6, one more of each than the dish request.
            String param = "image=" + imgParam + "&top_num="
                    + 6 + "&baike_num=" + 6 + "";
            Log.i(TAG, "getDetectAnimalResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/animal";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 植物识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectPlantResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");


            // Only baike_num=6 is sent besides the image; there is no top_num, unlike the dish and
            // animal requests.
            String param = "image=" + imgParam + "&baike_num="
                    + 6 + "";
            Log.i(TAG, "getDetectPlantResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/plant";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * 花卉识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectFlowerResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");


            // The body and the endpoint match getDetectPlantResult exactly, so both methods send
            // identical requests for the same file.
            String param = "image=" + imgParam + "&baike_num="
                    + 6 + "";
            Log.i(TAG, "getDetectPlantResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/plant";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 果蔬识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectIngredientResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");


            // Only top_num=5 is sent besides the image; no baike_num parameter is included.
            String param = "image=" + imgParam + "&top_num="
                    + 5 + "";
            Log.i(TAG, "getDetectIngredientResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/classify/ingredient";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 地标识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectBuildingResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");


            // The body holds the image alone with no count parameters; currency, red wine and
            // plate recognition build the same body.
            String param = "image=" + imgParam ;
            Log.i(TAG, "getDetectBuildingResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/landmark";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 车辆识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectCarResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");

            // Concatenation yields image=<encoded>&top_num=5&baike_num=5, and the empty strings
            // add nothing.
            String param = "image=" + imgParam + "&top_num="
                    + 5 + "" + "&baike_num="
                    + 5 + "";
            Log.i(TAG, "getDetectCarResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/car";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 通用物体和场景识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectGeneralResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");

            // baike_num=5 is the only extra parameter; the int is appended directly, which gives
            // the same text as the + "" forms in the other methods.
            String param = "image=" + imgParam + "&baike_num=" + 5;
            Log.i(TAG, "getDetectGeneralResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v2/advanced_general";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 货币识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectCurrencyResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");


            String param = "image=" + imgParam ;
            Log.i(TAG, "getDetectCurrencyResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/currency";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 红酒识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectRedwineResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");


            String param = "image=" + imgParam ;
            Log.i(TAG, "getDetectRedwineResult():: params is " + param);
            String apiUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/redwine";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 车牌识别
     *
     * @param imgFile
     * @return json
     */
    public static JSONObject getDetectPlateResult(Context ctx, String imgFile) {
        JSONObject object = null;
        try {
            byte[] imgData = FileUtil.readFileByBytes(imgFile);
            String imgStr = Base64Util.encode(imgData);
            String imgParam = URLEncoder.encode(imgStr, "UTF-8");


            String param = "image=" + imgParam ;
            Log.i(TAG, "getDetectPlateResult():: params is " + param);
            // This endpoint sits under the OCR path rather than image-classify, while the request
            // body is built the same way.
            String apiUrl = "https://aip.baidubce.com/rest/2.0/ocr/v1/license_plate";
            String accessToken = GlobalInfo.getToken(ctx);
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 搜索菜谱返回结果
     *
     * @return json
     */
    public static JSONObject getCookResult(Context ctx, String cookName) {
        JSONObject object = null;
        try {
            // cookName is URL-encoded, so a '&', '+' or '=' in it stays in the keyword. num=1
            // asks for a single recipe.
            String param = "keyword=" + URLEncoder.encode(cookName, "UTF-8") + "&num=" + 1 + "&appkey=YOUR_JISU_APPKEY";
            Log.i(TAG, "getCookResult():: keyword is " + cookName);
            String apiUrl = "https://api.jisuapi.com/recipe/search";
            // The token argument is empty; the body carries its own appkey parameter instead.
            String accessToken = "";
            String result = HttpUtil.post(apiUrl, accessToken, param);
            Log.i(TAG, "result is " + result);
            // Parsing and error handling match the recognition methods: any exception leaves null
            // as the result.
            object = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
