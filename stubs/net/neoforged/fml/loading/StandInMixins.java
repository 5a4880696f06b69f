// Stand-in for the mixin runtime FML runs (not the real loader): applies the mods' @Inject HEAD/TAIL/RETURN callbacks where the stand-in's methods call in.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.neoforged.api.distmarker.Dist;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * There is no class transformation here: each stand-in method a mixin may target calls its {@link Hook} at its head
 * and before it returns. The configs named by META-INF/neoforge.mods.toml ([[mixins]]) are read on first use; each
 * @Inject handler of each mixin class is made a static method whose first parameter stands for the mixin's
 * {@code this} (the target object), so the handler's {@code (Object) this} casts see the target.
 */
public final class StandInMixins {
    private static final Logger LOGGER = LoggerFactory.getLogger("StandInMixins");
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final CallbackInfoReturnable<?> NOT_CANCELLED = new CallbackInfoReturnable<>("standin", false);
    private static List<Injector> injectors;

    private StandInMixins() {
    }

    /** One @Inject handler: where it goes (target class, method selectors, At) and the static handle to call. */
    private record Injector(String target, List<String> methods, String at, boolean cancellable, String id,
                            MethodHandle handler, boolean takesArgs) {
        boolean matches(Hook hook, String point) {
            // Only HEAD, TAIL and RETURN are ever looked up, so a handler whose @At names any
            // other point (INVOKE, FIELD and so on) never runs here, unlike Mixin. A selector is
            // compared as a plain name or as name plus descriptor, so one written with an owner
            // prefix such as "Lowner;name(desc)" matches nothing here, while Mixin resolves it.
            if (!target.equals(hook.owner.getName()) || !at.equals(point)) return false;
            for (String selector : methods) {
                int paren = selector.indexOf('(');
                String name = paren < 0 ? selector : selector.substring(0, paren);
                if (name.equals(hook.name) && (paren < 0 || selector.substring(paren).equals(hook.descriptor))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A method of the stand-in that mixins may inject into, by owner class, name and descriptor. */
    public static Hook hook(Class<?> owner, String name, String descriptor) {
        return new Hook(owner, name, descriptor);
    }

    public static final class Hook {
        private final Class<?> owner;
        private final String name;
        private final String descriptor;
        private List<Injector> head;
        private List<Injector> tail;

        private Hook(Class<?> owner, String name, String descriptor) {
            this.owner = owner;
            this.name = name;
            this.descriptor = descriptor;
        }

        private List<Injector> at(String point) {
            if (head == null) {
                head = injectors().stream().filter(i -> i.matches(this, "HEAD")).toList();
                // TAIL and RETURN handlers share the one tail call made just before the method
                // ends; in Mixin, RETURN runs before every return and TAIL only before the last.
                // tail offers no return value and passes a plain CallbackInfo, where Mixin gives
                // RETURN handlers of methods with a result a CallbackInfoReturnable holding that
                // value.
                tail = injectors().stream().filter(i -> i.matches(this, "TAIL") || i.matches(this, "RETURN")).toList();
            }
            return point.equals("HEAD") ? head : tail;
        }

        /** Runs the HEAD callbacks of a void method; the result is cancelled when one cancelled the method. */
        public CallbackInfo head(Object self, Object... args) {
            return run(at("HEAD"), self, args, null);
        }

        /** Runs the HEAD callbacks of a method with a result; a cancelled result holds the value to return. */
        @SuppressWarnings("unchecked")
        public <R> CallbackInfoReturnable<R> headReturnable(Object self, Object... args) {
            return (CallbackInfoReturnable<R>) run(at("HEAD"), self, args, NOT_CANCELLED);
        }

        /** Runs the TAIL/RETURN callbacks of a void method, just before it returns. */
        public void tail(Object self, Object... args) {
            run(at("TAIL"), self, args, null);
        }

        private CallbackInfo run(List<Injector> injectors, Object self, Object[] args, CallbackInfo none) {
            for (Injector injector : injectors) {
                CallbackInfo info = none == null ? new CallbackInfo(name, injector.cancellable())
                        : new CallbackInfoReturnable<>(name, injector.cancellable());
                Object[] call = new Object[injector.takesArgs() ? args.length + 2 : 2];
                call[0] = self;
                if (injector.takesArgs()) System.arraycopy(args, 0, call, 1, args.length);
                call[call.length - 1] = info;
                try {
                    injector.handler().invokeWithArguments(call);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable e) {
                    throw new IllegalStateException("Mixin handler " + injector.id() + " failed", e);
                }
                if (info.isCancelled()) return info;
            }
            return none == null ? new CallbackInfo(name, false) : none;
        }
    }

    private static synchronized List<Injector> injectors() {
        if (injectors == null) {
            List<Injector> loaded = new ArrayList<>();
            for (String config : configs()) {
                JsonObject json = JsonParser.parseString(StandInClassPath.read(config)
                        .orElseThrow(() -> new IllegalStateException("Mixin config " + config + " is missing")))
                        .getAsJsonObject();
                String pkg = json.get("package").getAsString();
                List<String> names = strings(json, "mixins");
                // Only package, mixins and the side's list are read; other keys such as plugin,
                // priority and injectors are ignored, unlike Mixin, which applies them.
                names.addAll(strings(json, FMLEnvironment.dist == Dist.CLIENT ? "client" : "server"));
                for (String mixin : names) loaded.addAll(load(pkg + "." + mixin));
            }
            LOGGER.info("Applied {} mixin callbacks", loaded.size());
            injectors = loaded;
        }
        return injectors;
    }

    /** The mixin configs the mods name in META-INF/neoforge.mods.toml ([[mixins]] config = "..."). */
    private static List<String> configs() {
        List<String> configs = new ArrayList<>();
        boolean inMixins = false;
        // The TOML is scanned line by line rather than parsed, so a [[mixins]] config is found
        // only when its value sits on the config line between double quotes; FML reads these files
        // with a TOML parser.
        for (String line : StandInClassPath.read("META-INF/neoforge.mods.toml").orElse("").split("\n")) {
            String trimmed = line.strip();
            if (trimmed.startsWith("[")) inMixins = trimmed.equals("[[mixins]]");
            else if (inMixins && trimmed.startsWith("config")) {
                configs.add(trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"')));
            }
        }
        return configs;
    }

    private static List<String> strings(JsonObject json, String key) {
        List<String> list = new ArrayList<>();
        JsonArray array = json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
        array.forEach(e -> list.add(e.getAsString()));
        return list;
    }

    /** Reads one mixin class: its targets and @Inject handlers; defines a copy whose handlers are static. */
    private static List<Injector> load(String className) {
        ClassLoader parent = StandInMixins.class.getClassLoader();
        byte[] bytes;
        try (InputStream in = parent.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new IllegalStateException("Mixin class " + className + " is missing");
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<String> targets = new ArrayList<>();
        List<Handler> handlers = new ArrayList<>();
        new ClassReader(bytes).accept(new Scanner(targets, handlers), ClassReader.SKIP_CODE);

        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected ClassLoader getClassLoader() {
                return parent;
            }
        };
        new ClassReader(bytes).accept(new Staticizer(writer, handlers), ClassReader.SKIP_FRAMES);
        Class<?> copy = new MixinClassLoader(parent).define(className, writer.toByteArray());

        List<Injector> loaded = new ArrayList<>();
        for (Handler handler : handlers) {
            MethodHandle handle;
            try {
                handle = MethodHandles.lookup().findStatic(copy, handler.name,
                        MethodType.fromMethodDescriptorString(handler.staticDescriptor(), copy.getClassLoader()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mixin handler " + className + "." + handler.name, e);
            }
            boolean takesArgs = Type.getArgumentTypes(handler.descriptor).length > 1;
            for (String target : targets) {
                for (String at : handler.at) {
                    loaded.add(new Injector(target, handler.methods, at, handler.cancellable,
                            className + "." + handler.name, handle, takesArgs));
                }
            }
        }
        return loaded;
    }

    /** An @Inject method as read from the class file. */
    private static final class Handler {
        final String name;
        final String descriptor;
        final List<String> methods = new ArrayList<>();
        final List<String> at = new ArrayList<>();
        boolean cancellable;

        Handler(String name, String descriptor) {
            this.name = name;
            this.descriptor = descriptor;
        }

        String staticDescriptor() {
            return "(Ljava/lang/Object;" + descriptor.substring(1);
        }
    }

    /** Collects the @Mixin targets and the @Inject handlers (method selectors, At values, cancellable). */
    private static final class Scanner extends ClassVisitor {
        private final List<String> targets;
        private final List<Handler> handlers;

        Scanner(List<String> targets, List<Handler> handlers) {
            super(Opcodes.ASM9);
            this.targets = targets;
            this.handlers = handlers;
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (!descriptor.equals(MIXIN)) return null;
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitArray(String name) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String unused, Object value) {
                            targets.add(value instanceof Type type ? type.getClassName() : value.toString());
                        }
                    };
                }
            };
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                                         String[] exceptions) {
            return new MethodVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                    // Only @Inject handlers are collected; other Mixin annotations such as
                    // @Redirect, @ModifyArg, @Overwrite or @Accessor have no effect here.
                    if (!annotation.equals(INJECT)) return null;
                    Handler handler = new Handler(name, descriptor);
                    handlers.add(handler);
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            if (key.equals("cancellable")) handler.cancellable = (Boolean) value;
                            if (key.equals("method")) handler.methods.add((String) value);
                        }

                        @Override
                        public AnnotationVisitor visitArray(String key) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String unused, Object value) {
                                    if (key.equals("method")) handler.methods.add((String) value);
                                }

                                @Override
                                public AnnotationVisitor visitAnnotation(String unused, String type) {
                                    return !key.equals("at") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                        @Override
                                        public void visit(String atKey, Object value) {
                                            if (atKey.equals("value")) handler.at.add((String) value);
                                        }
                                    };
                                }
                            };
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String key, String type) {
                            return !key.equals("at") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String atKey, Object value) {
                                    if (atKey.equals("value")) handler.at.add((String) value);
                                }
                            };
                        }
                    };
                }
            };
        }
    }

    /** Copies the mixin class, turning each handler into a public static method taking the target first. */
    private static final class Staticizer extends ClassVisitor {
        private final List<Handler> handlers;

        Staticizer(ClassVisitor next, List<Handler> handlers) {
            super(Opcodes.ASM9, next);
            this.handlers = handlers;
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName,
                          String[] interfaces) {
            super.visit(version, access | Opcodes.ACC_PUBLIC, name, signature, superName, interfaces);
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                                         String[] exceptions) {
            for (Handler handler : handlers) {
                if (handler.name.equals(name) && handler.descriptor.equals(descriptor)) {
                    int open = access & ~(Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)
                            | Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
                    return super.visitMethod(open, name, handler.staticDescriptor(), null, exceptions);
                }
            }
            return super.visitMethod(access, name, descriptor, signature, exceptions);
        }
    }

    /** Holds the static copies of the mixin classes (under their own names, beside the originals). */
    private static final class MixinClassLoader extends ClassLoader {
        MixinClassLoader(ClassLoader parent) {
            super(parent);
        }

        Class<?> define(String name, byte[] bytes) {
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}
