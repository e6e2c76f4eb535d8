package loader;

// Reads the datasets an xframe client hands over: the same XML dataset text as a nexacro client's.
public class DatasetLocalLoader extends NexacroLocalLoader {
}
