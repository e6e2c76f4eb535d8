package base;

// Constants shared by the data connector and the document.
public interface ConnectorBase {

    String[] DATA_TYPES = {"FILE", "STREAM", "TOBEXML"};
}
