package com.privelor.sign;

import com.bravolin.base.library.entity.ErrorException;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.gson.FamCallGsonConverterFactory;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.privelor.sign.entity.RespUserInfo;
import com.privelor.sign.service.MobileSignService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The reply converter: only msgCode 1024 is success; other codes reach onFailure with the server's code and text. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * Passes an empty annotation array and null for Retrofit, so each call turns one JSON string
     * into the asked type with no HTTP layer in between.
     */
    @SuppressWarnings("unchecked")
    private static Object convert(Class<?> type, String json) throws Exception {
        Converter<ResponseBody, ?> c = FamCallGsonConverterFactory.create().responseBodyConverter(type, new Annotation[0], null);
        return c.convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void refusalsBecomeErrorsWithCodeAndMessage() throws Exception {
        try {
            convert(ResponseEntity.class, "{\"msgCode\":1004,\"message\":\"Wrong account or password\"}");
            fail();
        } catch (ErrorException e) {
            assertEquals(1004, e.getCode());
            assertEquals("Wrong account or password", e.getMsg());
        }
        // A reply with no msgCode is read as code 0, which is not 1024, so it is refused too.
        try {
            convert(ResponseEntity.class, "{\"message\":\"Success\"}");
            fail("no msgCode is no success");
        } catch (ErrorException e) {
            assertEquals(0, e.getCode());
        }
        // The test expects the whole envelope back when ResponseEntity is asked for, but the
        // fields inside data, here status 1 and user.userId 7, when RespUserInfo is asked for.
        ResponseEntity whole = (ResponseEntity) convert(ResponseEntity.class, "{\"msgCode\":1024,\"message\":\"Success\",\"data\":[1]}");
        assertEquals(1024, whole.getMsgCode());
        RespUserInfo data = (RespUserInfo) convert(RespUserInfo.class, "{\"msgCode\":1024,\"data\":{\"status\":1,\"user\":{\"userId\":7}}}");
        assertEquals(7, data.getUser().getUserId());
        assertEquals(1, data.getStatus());
    }

    /** A reply that isn't the JSON envelope is told to the user, as a parse error or, failing its kind, as unknown. */
    @Test
    public void unreadableRepliesAreToasted() throws Exception {
        // Each case pairs a body with the toast expected: the HTML is not JSON at all, while "[1]"
        // is JSON of the wrong shape.
        String[][] cases = {{"<html>502 Bad Gateway</html>", "Data parsing error"}, {"[1]", "Unknown server error"}};
        for (String[] c : cases) {
            Throwable error = null;
            try {
                convert(ResponseEntity.class, c[0]);
            } catch (Exception e) {
                error = e;
            }
            // Clearing the toast shadow first means the assertion can only see a toast shown by
            // this onError.
            ShadowToast.reset();
            new BaseObserver<Object>(true) {
                @Override
                public void onSuccess(Object o) {
                }
            }.onError(error);
            // The body is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void serverRefusalReachesOnFailure() {
        server();
        List<String> seen = new ArrayList<>();
        Map<String, Object> form = new HashMap<>();
        form.put("phone", newPhone());
        form.put("password", "x");
        form.put("snNum", "s");
        TransformerHelper.switchSchedulers(RetrofitManager.getInstance().createService(MobileSignService.class).phoneLoginUp(form))
                .subscribe(new BaseObserver<RespUserInfo>() {
                    @Override
                    public void onSuccess(RespUserInfo r) {
                        seen.add("success");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        seen.add(code + " " + message);
                    }
                });
        // Waits until either callback runs; the size check then shows that only one of them was
        // called, and only once.
        waitUntil(() -> !seen.isEmpty());
        assertEquals("1003 The account does not exist", seen.get(0));
        assertTrue(seen.size() == 1);
    }
}
