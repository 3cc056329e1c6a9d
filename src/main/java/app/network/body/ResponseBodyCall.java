package app.network.body;

import e.d0;

import h.b_2;

import java.util.concurrent.Executor;

/**
 * Created by ResponseBodyCallAdapterFactory for methods whose return type is exactly this class.
 */
public class ResponseBodyCall implements BodyCall {

    public ResponseBodyCall(Executor executor, b_2<d0> delegate) {
    }

}
