/*
 * JAXB registry that the package-name JAXBContext in ConfigHelper needs to find the config
 * classes. Each factory method returns a new empty instance with every field null.
 */
package com.priretec.backup.tool.config;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {


    /**
     * JAXB needs a public no-argument constructor to create the registry.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new Config.Archive.Files object.
     * 
     */
    public Config.Archive.Files createConfigArchiveFiles() {
        return new Config.Archive.Files();
    }

    /**
     * Create a new Config object.
     * 
     */
    public Config createConfig() {
        return new Config();
    }

    /**
     * Create a new Config.Logfile object.
     * 
     */
    public Config.Logfile createConfigLogfile() {
        return new Config.Logfile();
    }

    /**
     * Create a new Config.Archive object.
     * 
     */
    public Config.Archive createConfigArchive() {
        return new Config.Archive();
    }

}
