// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.director.SeedExportDirector), which is not
// served by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.director;

import edu.iris.Fissures.seed.builder.ExportBuilder;
import edu.iris.Fissures.seed.builder.SeedBuilderFilter;
import edu.iris.Fissures.seed.container.DataRecord;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.exception.BuilderException;

import java.util.Vector;

/**
 * Exports the blockettes of a container through an export builder.
 */
public class SeedExportDirector {

    private SeedObjectContainer container = null;
    private ExportBuilder builder = null;
    private ExportTemplate template = null;

    /**
     * Sets the container to export from.
     * @param container the container
     */
    public void assignContainer(SeedObjectContainer container) {
        this.container = container;
    }

    /**
     * Sets the builder that writes the export.
     * @param builder the builder
     */
    public void assignBuilder(ExportBuilder builder) {
        this.builder = builder;
    }

    /**
     * Sets the template to fill.
     * @param template the template
     */
    public void assignTemplate(ExportTemplate template) {
        this.template = template;
    }

    /**
     * Fills the template with the volume, dictionary, station and time span blockettes of the
     * container, then with its data records.
     * @param filter a SeedBuilderFilter that selects the data records; null exports everything
     * @throws Exception if no container or template is assigned
     */
    public void fillTemplate(Object filter) throws Exception {
        if(container == null || template == null) {
            throw new BuilderException("container or template not assigned");
        }
        template.clear();
        for(int cat = 1; cat <= 4; cat++) {
            container.iterate(cat);
            Object obj;
            while((obj = container.getNext()) != null) {
                template.add(obj);
            }
        }
        Vector data = container.getDataRecords();
        for(int i = 0; i < data.size(); i++) {
            DataRecord dr = (DataRecord)data.get(i);
            if(!(filter instanceof SeedBuilderFilter) || ((SeedBuilderFilter)filter).qualifies(dr)) {
                template.add(dr);
            }
        }
    }

    /**
     * Writes the template through the builder.
     * @throws Exception if writing fails
     */
    public void construct() throws Exception {
        if(builder == null) {
            throw new BuilderException("export builder not assigned");
        }
        builder.build(template);
    }
}
