package launch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs each test method in a fresh host class loader, where the game's stand-in, the mod and the
 * host are loaded as the example host loads them, mixins applied. Fields that JUnit filled (such
 * as a @TempDir) are copied over.
 */
public final class InHost implements InvocationInterceptor {
	@Override
	public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context, ExtensionContext extension) throws Throwable {
		invocation.skip();
		Method method = context.getExecutable();
		Class<?> hosted = Class.forName(method.getDeclaringClass().getName(), true, Launch.loader());
		Constructor<?> constructor = hosted.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object test = constructor.newInstance();
		for (Field field : hosted.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) continue;
			Field given = method.getDeclaringClass().getDeclaredField(field.getName());
			field.setAccessible(true);
			given.setAccessible(true);
			field.set(test, given.get(context.getTarget().orElseThrow()));
		}
		Method body = hosted.getDeclaredMethod(method.getName(), method.getParameterTypes());
		body.setAccessible(true);
		try {
			body.invoke(test, context.getArguments().toArray());
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
