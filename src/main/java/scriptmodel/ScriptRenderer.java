package scriptmodel;

// A block script, loaded by name through script.ScriptLoader and run by render.DrmRenderer.
public interface ScriptRenderer {
}
