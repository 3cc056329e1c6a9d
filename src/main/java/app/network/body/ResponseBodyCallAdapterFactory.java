package app.network.body;

import e.d0;

import h.b_2;
import h.c_2;
import h.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Singleton with a private constructor; class initialization creates it on the first getInstance
 * call.
 */
public final class ResponseBodyCallAdapterFactory extends c_2.a_2 {
    private ResponseBodyCallAdapterFactory() {
    }

    public static ResponseBodyCallAdapterFactory getInstance() {
        return ResponseBodyCallAdapterFactory.InstanceHolder.getInstance();
    }

    @Override
    public c_2<?, ?> a(Type returnType, Annotation[] annotations, s retrofit) {
        // Equality, not a subtype check: subclasses and every other type get null.
        if (returnType != ResponseBodyCall.class) {
            return null;
        }

        return new c_2<d0, ResponseBodyCall>() {
            @Override
            public Type a() {
                // The response type is always d0, whatever the method declares.
                return d0.class;
            }

            @Override
            public ResponseBodyCall a(b_2<d0> call) {
                return new ResponseBodyCall(retrofit.a(), call);
            }
        };
    }

    private static class InstanceHolder {
        private static final ResponseBodyCallAdapterFactory instance = new ResponseBodyCallAdapterFactory();

        private static ResponseBodyCallAdapterFactory getInstance() {
            return ResponseBodyCallAdapterFactory.InstanceHolder.instance;
        }
    }
}
