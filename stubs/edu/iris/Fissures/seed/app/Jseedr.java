// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.app.Jseedr), which is not served by a
// registry; own code written from its callers in com.fendalia.shape and com.fendalia.jrdseed.
package edu.iris.Fissures.seed.app;

import edu.iris.Fissures.seed.builder.AhExportBuilder;
import edu.iris.Fissures.seed.builder.CssExportBuilder;
import edu.iris.Fissures.seed.builder.ExportBuilder;
import edu.iris.Fissures.seed.builder.SacExportBuilder;
import edu.iris.Fissures.seed.builder.SeedBuilderFilter;
import edu.iris.Fissures.seed.builder.SeedExportBuilder;
import edu.iris.Fissures.seed.builder.SeedObjectBuilder;
import edu.iris.Fissures.seed.builder.SegyExportBuilder;
import edu.iris.Fissures.seed.container.DataRecord;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.director.ExportTemplate;
import edu.iris.Fissures.seed.director.ImportDirector;
import edu.iris.Fissures.seed.director.SeedExportDirector;
import edu.iris.Fissures.seed.director.SeedImportDirector;
import edu.iris.Fissures.seed.exception.BuilderException;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Front end of the SEED library: imports volumes into a container, through a filter, and
 * exports the container as SEED, mini-SEED, SAC, AH, CSS or SEGY.
 */
public class Jseedr {

    private final SeedObjectContainer container;
    private ImportDirector importDirector = null;
    private SeedObjectBuilder importBuilder = null;
    private SeedBuilderFilter filter = null;
    private ExportTemplate template = null;
    private ExportBuilder exportBuilder = null;
    private boolean verbose = false;

    /**
     * Creates a reader with an empty container.
     * @throws Exception never in this version
     */
    public Jseedr() throws Exception {
        this(new SeedObjectContainer());
    }

    /**
     * Creates a reader that imports into an existing container.
     * @param container the container
     * @throws Exception never in this version
     */
    public Jseedr(SeedObjectContainer container) throws Exception {
        this.container = container;
    }

    /**
     * Returns the container.
     * @return the container
     */
    public SeedObjectContainer getContainer() {
        return container;
    }

    /**
     * Turns progress messages (on standard error) on or off.
     * @param mode true for messages
     */
    public void setVerboseMode(boolean mode) {
        verbose = mode;
    }

    /**
     * Makes a new filter that selects what later imports and exports keep.
     * @return the filter, empty
     */
    public SeedBuilderFilter addNewFilter() {
        filter = new SeedBuilderFilter();
        if(importBuilder != null) {
            importBuilder.setFilter(filter);
        }
        return filter;
    }

    /**
     * Makes a new export template, filled at the next export.
     * @return the template
     */
    public ExportTemplate getNewTemplate() {
        template = new ExportTemplate();
        return template;
    }

    /**
     * Makes a new import director for the given input type; only "seed" (which also reads
     * mini-SEED) is read.
     * @param type the input type
     * @return the director
     * @throws BuilderException for other types
     */
    public ImportDirector getNewImportDirector(String type) throws BuilderException {
        if(!"seed".equalsIgnoreCase(type)) {
            throw new BuilderException("import type " + type + " is not supported");
        }
        importDirector = new SeedImportDirector();
        importBuilder = new SeedObjectBuilder(container);
        importBuilder.setFilter(filter);
        importDirector.assignBuilder(importBuilder);
        return importDirector;
    }

    /**
     * Makes a new export builder: "seed", "miniseed", "dataless", "sac", "ah", "css" or
     * "segy".
     * @param type the output type
     * @return the builder
     * @throws Exception for other types
     */
    public ExportBuilder getNewExportBuilder(String type) throws Exception {
        if("sac".equals(type)) {
            exportBuilder = new SacExportBuilder(false);
        } else if("ah".equals(type)) {
            exportBuilder = new AhExportBuilder();
        } else if("css".equals(type)) {
            exportBuilder = new CssExportBuilder();
        } else if("segy".equals(type)) {
            exportBuilder = new SegyExportBuilder();
        } else if("seed".equals(type) || "miniseed".equals(type) || "dataless".equals(type)) {
            exportBuilder = new SeedExportBuilder(type);
        } else {
            throw new BuilderException("export type " + type + " is not supported");
        }
        return exportBuilder;
    }

    /**
     * Imports a volume into the container.
     * @param in the volume
     * @throws Exception if it can not be read
     */
    public void importFrom(DataInputStream in) throws Exception {
        if(importDirector == null) {
            getNewImportDirector("seed");
        }
        int before = container.getDataRecords().size();
        importDirector.open(in);
        int n = 0;
        while(importDirector.read(true)) {
            n++;
        }
        if(verbose) {
            System.err.println("Imported " + n + " blockettes and "
                + (container.getDataRecords().size() - before) + " data records");
        }
    }

    /**
     * Imports a volume into the container and writes the data records it holds, as
     * alphanumeric SAC, to a stream.
     * @param in the volume
     * @param out the stream
     * @throws Exception if reading or writing fails
     */
    public void importFrom(DataInputStream in, DataOutputStream out) throws Exception {
        SeedObjectContainer part = new SeedObjectContainer();
        Jseedr reader = new Jseedr(part);
        reader.filter = filter;
        reader.verbose = verbose;
        reader.importFrom(in);
        for(int cat = 1; cat <= 4; cat++) {
            part.iterate(cat);
            Object obj;
            while((obj = part.getNext()) != null) {
                container.add(obj);
            }
        }
        for(int i = 0; i < part.getDataRecords().size(); i++) {
            container.addDataRecord((DataRecord)part.getDataRecords().get(i));
        }
        reader.getNewTemplate();
        reader.exportBuilder = new SacExportBuilder(true);
        reader.exportTo(out);
    }

    /**
     * Exports the container, through the filter, with the last export builder. A null stream
     * lets waveform builders write a file per trace in the current directory.
     * @param out the stream, or null
     * @throws Exception if no builder was made or writing fails
     */
    public void exportTo(DataOutputStream out) throws Exception {
        if(exportBuilder == null) {
            throw new BuilderException("no export builder");
        }
        if(template == null) {
            getNewTemplate();
        }
        SeedExportDirector director = new SeedExportDirector();
        director.assignContainer(container);
        director.assignBuilder(exportBuilder);
        director.assignTemplate(template);
        director.fillTemplate(filter);
        exportBuilder.open(out);
        director.construct();
        if(verbose) {
            System.err.println("Exported " + template.getBlockettes().size() + " objects");
        }
    }
}
