/*
 * Lets Retrofit service methods return the app's Call<T> instead of retrofit2.Call<T>. For each
 * such method it records the type argument as the type the converter must produce. Each Retrofit
 * call is then wrapped in a CallImpl that uses Retrofit's callback executor.
 */
package app.network.call;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class CallAdapterFactory extends CallAdapter.Factory {
    private CallAdapterFactory() {
    }

    public static CallAdapterFactory getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // getRawType strips the type arguments, so Call<ConfigBean> matches, and null leaves any
        // other return type to other factories.
        if (CallAdapter.Factory.getRawType(returnType) != Call.class) {
            return null;
        }

        // A raw Call has no type argument to parse into, so it fails when Retrofit builds the
        // method, not at request time.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("return type must be parameterized " + "as Callable<Foo> or Callable<? extends Foo>");
        }

        // For Call<ConfigBean> this is ConfigBean, and for Call<? extends Foo> it is the bound
        // Foo.
        final Type responseType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType)returnType);

        return new CallAdapter<Object, Call<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<Object> adapt(retrofit2.Call<Object> call) {
                // Each call is wrapped together with the Retrofit's callback executor.
                return new CallImpl<>(retrofit.callbackExecutor(), call);
            }
        };
    }

    private static class InstanceHolder {
        private static final CallAdapterFactory instance = new CallAdapterFactory();

        private static CallAdapterFactory getInstance() {
            return InstanceHolder.instance;
        }
    }
}
