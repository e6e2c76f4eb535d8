package script;

import scriptmodel.ScriptRenderer;

// Loads the script renderer class that a block's script source names.
public class ScriptLoader {
    public static ScriptRenderer load(String source) {
        try {
            return (ScriptRenderer)Class.forName(source.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot load script renderer " + source, e);
        }
    }
}
