/*
 * Stand-in for Android's ICU-backed java.util.Locale under Robolectric, which runs on the JVM's
 * own: Android answers getISO3Country() of a locale whose country is already three letters
 * (the voices' "usa", "gbr") with that code, where the JVM throws MissingResourceException.
 * This Java agent gives the JVM's Locale that answer for the tests.
 */
package stubs;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Locale;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class LocaleAgent {

    public static void premain(String args, Instrumentation inst) throws Exception {
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(Module module, ClassLoader loader, String name, Class<?> type,
                    ProtectionDomain domain, byte[] bytes) {
                return "java/util/Locale".equals(name) ? patch(bytes) : null;
            }
        }, true);
        inst.retransformClasses(Locale.class);
    }

    static byte[] patch(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] ex) {
                MethodVisitor mv = super.visitMethod(access, name, desc, sig, ex);
                if (!name.equals("getISO3Country")) {
                    return mv;
                }
                return new MethodVisitor(Opcodes.ASM9, mv) {
                    @Override
                    public void visitCode() {
                        super.visitCode();
                        // if (getCountry().length() == 3) return getCountry();
                        Label original = new Label();
                        visitVarInsn(Opcodes.ALOAD, 0);
                        visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/Locale", "getCountry", "()Ljava/lang/String;", false);
                        visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/String", "length", "()I", false);
                        visitInsn(Opcodes.ICONST_3);
                        // Only a country of exactly three characters takes the inserted answer.
                        // Any other, the empty one included, jumps past it to the JVM's own
                        // getISO3Country code and keeps the JVM's behaviour, not Android's.
                        visitJumpInsn(Opcodes.IF_ICMPNE, original);
                        visitVarInsn(Opcodes.ALOAD, 0);
                        visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/Locale", "getCountry", "()Ljava/lang/String;", false);
                        visitInsn(Opcodes.ARETURN);
                        visitLabel(original);
                        visitFrame(Opcodes.F_NEW, 1, new Object[] {"java/util/Locale"}, 0, new Object[0]);
                    }
                };
            }
        }, ClassReader.EXPAND_FRAMES);
        return writer.toByteArray();
    }
}
