package context;

import com.quadebex.viewer.report.preview.UbiViewer;
import dataset.DataSetInfo;
import dataset.DataSource;

import java.util.Hashtable;

// The report's data context: its data sources, datasets, pre-SQLs and parameters.
public class ViewerContext {

    public UbiViewer viewer;
    public volatile boolean isCancelled;

    public String charset = "";
    public ParamSource paramSource = new ParamSource();
    public Hashtable dataSources = new Hashtable();
    public Hashtable datasets = new Hashtable();
    public Hashtable paramDatasets = new Hashtable();
    public Hashtable preSqls = new Hashtable();
    public Hashtable conditions = new Hashtable();

    public Hashtable getDataSources() {
        return dataSources;
    }

    public Hashtable getDataSourceMap() {
        return dataSources;
    }

    public DataSource getDataSourceById(String dbid) {
        return (DataSource) dataSources.get(dbid);
    }

    // The tables of a data source answer empty for a source that has none.
    public Hashtable getDatasets(String dbid) {
        return (Hashtable) datasets.getOrDefault(dbid, new Hashtable());
    }

    public Hashtable getParamDatasets(String dbid) {
        return (Hashtable) paramDatasets.getOrDefault(dbid, new Hashtable());
    }

    public Hashtable getPreSqls(String dbid) {
        return (Hashtable) preSqls.getOrDefault(dbid, new Hashtable());
    }

    // The dataset or parameter dataset of that member id in any data source, or null.
    public DataSetInfo getDatasetInfo(String memberId) {
        Hashtable[] maps = {datasets, paramDatasets};
        for (int i = 0; i < maps.length; i++) {
            for (Object byId : maps[i].values()) {
                Object info = ((Hashtable) byId).get(memberId);
                if (info != null) {
                    return (DataSetInfo) info;
                }
            }
        }
        return null;
    }

    public ParamSource getParamSource() {
        return paramSource;
    }

    public String getCharset() {
        return charset;
    }

    public Object getCondition(String memberId) {
        return conditions.get(memberId);
    }
}
