package script;

import scriptmodel.ScriptRenderer;

// Loads the script renderer class that a block's script source names.
public class ScriptLoader {
    public static ScriptRenderer load(String source) {
        throw new UnsupportedOperationException("not yet");
    }
}
