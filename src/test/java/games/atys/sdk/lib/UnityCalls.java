/*
 * Builds an IAtysUnityCallback from a dynamic proxy that turns each interface call into one string
 * for the sink, such as a list's add or println.
 */
package games.atys.sdk.lib;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Plays the Unity side's callback: hands each call on as "name[arg, ...]".
 */
public class UnityCalls {
    public static IAtysUnityCallback to(Consumer<String> sink) {
        return (IAtysUnityCallback) Proxy.newProxyInstance(IAtysUnityCallback.class.getClassLoader(),
                new Class<?>[]{IAtysUnityCallback.class}, (proxy, method, args) -> {
                    // Calls declared by Object are kept out of the sink.
                    if (method.getDeclaringClass() == Object.class) {
                        return "UnityCallback";
                    }
                    // A no-argument method arrives with args null, so onIapInitOk becomes
                    // "onIapInitOk[]"; otherwise Arrays.toString gives, for example,
                    // "onBuyStart[pay-1]".
                    sink.accept(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
                    return null;
                });
    }
}
