/* Stand-in for Processing 1.x's processing.opengl.PGraphicsOpenGL: hands the game JOGL 1's GL and GLU,
 * whose calls go to the JOGL 2 context that is current while the sketch draws. */
package processing.opengl;

import java.lang.reflect.Method;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

import com.jogamp.opengl.GL2;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.ExceptionMethod;
import net.bytebuddy.implementation.Implementation;
import net.bytebuddy.implementation.MethodCall;
import net.bytebuddy.matcher.ElementMatchers;

import processing.core.PGraphics;

public class PGraphicsOpenGL extends PGraphics {

	/** holds the JOGL 2 GL of the frame being drawn; the class built below adds JOGL 1's GL to it */
	public static class Forward {
		public GL2 gl2;
	}

	/** each call of JOGL 1's GL goes to the GL2 method of the same name and parameter types */
	public final Forward gl;

	/** JOGL 1's GLU: gluProject and gluUnProject are plain Java; these two go to JOGL 2's GLU */
	public GLU glu = new GLU() {
		com.jogamp.opengl.glu.GLU glu2 = new com.jogamp.opengl.glu.GLU();

		public void gluPerspective(double fovy, double aspect, double zNear, double zFar) {
			glu2.gluPerspective(fovy, aspect, zNear, zFar);
		}

		public void gluLookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
				double upX, double upY, double upZ) {
			glu2.gluLookAt(eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
		}
	};

	public PGraphicsOpenGL(int width, int height) {
		super(width, height);
		DynamicType.Builder<Forward> builder = new ByteBuddy().subclass(Forward.class).implement(GL.class);
		for (Method method : GL.class.getMethods()) {
			Implementation call;
			try {
				Method target = GL2.class.getMethod(method.getName(), method.getParameterTypes());
				if (target.getReturnType() != method.getReturnType()) {
					throw new NoSuchMethodException();
				}
				call = MethodCall.invoke(target).onField("gl2").withAllArguments();
			} catch (NoSuchMethodException e) {
				call = ExceptionMethod.throwing(UnsupportedOperationException.class);
			}
			builder = builder.method(ElementMatchers.is(method)).intercept(call);
		}
		try {
			gl = builder.make().load(getClass().getClassLoader(), ClassLoadingStrategy.Default.WRAPPER).getLoaded()
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public GL beginGL() {
		return (GL) gl;
	}

	public void endGL() {
	}
}
