/*
 * Declares the shop endpoints as Retrofit calls. RestController's Gson-backed Retrofit builds the
 * implementation, and each returned Call is sent through its handleResponse. Auth values travel as
 * headers, and the cart goes as the JSON body.
 */
package com.belmerel.apis;

import com.belmerel.models.CartModel;
import com.belmerel.models.InitPaymentRequestModel;
import com.belmerel.models.OrderModel;
import com.belmerel.models.PaymentInfoModel;
import com.belmerel.models.PaymentMethodsApiResponseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The shop's REST calls that the payment screens make. A null header is left out of the request.
 */
public interface ApiService {

    @POST("payment/methods")
    Call<List<PaymentMethodsApiResponseModel>> getPaymentMethods(@Header("lang") String lang, @Header("jwt") String jwtToken,
                                                                 @Header("accessToken") String accessToken, @Header("refreshToken") String refreshToken,
                                                                 @Body CartModel cart);

    /**
     * Takes no headers and no body. The lists in its answer fill the bank and wallet choices.
     */
    @GET("payment/supported-methods")
    Call<PaymentInfoModel> getSupportedPaymentMethods();

    /**
     * NetBankingPaymentActivity calls this before it submits a payment, with the user and password
     * headers taken from string resources. The paymentId in the answer becomes the gateway order
     * id.
     */
    @POST("order/create")
    Call<OrderModel> createCodOrder(@Header("user") String user, @Header("password") String password, @Header("lang") String lang,
                                    @Header("jwt") String jwtToken, @Header("accessToken") String accessToken,
                                    @Header("refreshToken") String refreshToken, @Body CartModel cart);

    /**
     * Shares its name with the call above and differs only in its last two parameters. Passing a
     * CartModel hits order/create; passing a palId and an InitPaymentRequestModel hits order/init.
     * Retrofit leaves a null palId out of the URL.
     */
    @POST("order/init")
    Call<OrderModel> createCodOrder(@Header("user") String user, @Header("password") String password, @Header("lang") String lang,
                                    @Header("jwt") String jwtToken, @Header("accessToken") String accessToken,
                                    @Header("refreshToken") String refreshToken, @Query("palId") String palId,
                                    @Body InitPaymentRequestModel initPaymentRequest);
}
