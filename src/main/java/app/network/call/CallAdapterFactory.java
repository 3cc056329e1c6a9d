package app.network.call;

import h.b_2;
import h.c_2;
import h.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Singleton with a private constructor; obtain it through getInstance.
 */
public final class CallAdapterFactory extends c_2.a_2 {
    private CallAdapterFactory() {
    }

    public static CallAdapterFactory getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public c_2<?, ?> a(Type returnType, Annotation[] annotations, s retrofit) {
        // Any return type not matching Call gets null here.
        if (c_2.a_2.a(returnType) != Call.class) {
            return null;
        }

        // A bare Call with no type argument is rejected with an exception.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("return type must be parameterized " + "as Callable<Foo> or Callable<? extends Foo>");
        }

        // Call declares one type parameter, so index 0 is its only argument.
        final Type responseType = c_2.a_2.a(0, (ParameterizedType)returnType);

        return new c_2<Object, Call<?>>() {
            @Override
            public Type a() {
                return responseType;
            }

            @Override
            public Call<Object> a(b_2<Object> call) {
                // Each call is wrapped together with the executor from retrofit.a().
                return new CallImpl<>(retrofit.a(), call);
            }
        };
    }

    /**
     * Class initialization creates the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final CallAdapterFactory instance = new CallAdapterFactory();

        private static CallAdapterFactory getInstance() {
            return InstanceHolder.instance;
        }
    }
}
