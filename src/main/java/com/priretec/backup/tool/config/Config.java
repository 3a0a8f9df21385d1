/*
 * JAXB-bound model of the backup XML configuration. The root config element carries a dbPath
 * attribute and two required children: logfile, which LoggerHelper reads, and archive, which holds
 * the archive attributes and a repeated files list. The nested classes map child elements, and
 * every value sits in a field that JAXB fills directly. ObjectFactory creates these classes, and
 * ConfigHelper reads and writes them.
 */
package com.priretec.backup.tool.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the fields directly, skipping the accessors. propOrder
 * fixes logfile before archive when writing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "logfile",
    "archive"
})
@XmlRootElement(name = "config")
public class Config {

    // Holds the log file name and optional level that LoggerHelper turns into log4j settings.
    @XmlElement(required = true)
    protected Config.Logfile logfile;
    // Holds the archive path, file name template, levelPack and the list of files entries.
    @XmlElement(required = true)
    protected Config.Archive archive;
    // Mapped as an attribute of the root config element, not as a child element.
    @XmlAttribute(required = true)
    protected String dbPath;

    /**
     * Gets the value of the logfile property.
     * 
     * @return
     *     possible object is
     *     {@link Config.Logfile }
     *     
     */
    public Config.Logfile getLogfile() {
        return logfile;
    }

    /**
     * Sets the value of the logfile property.
     * 
     * @param value
     *     allowed object is
     *     {@link Config.Logfile }
     *     
     */
    public void setLogfile(Config.Logfile value) {
        this.logfile = value;
    }

    /**
     * Gets the value of the archive property.
     * 
     * @return
     *     possible object is
     *     {@link Config.Archive }
     *     
     */
    public Config.Archive getArchive() {
        return archive;
    }

    /**
     * Sets the value of the archive property.
     * 
     * @param value
     *     allowed object is
     *     {@link Config.Archive }
     *     
     */
    public void setArchive(Config.Archive value) {
        this.archive = value;
    }

    /**
     * Gets the value of the dbPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDbPath() {
        return dbPath;
    }

    /**
     * Sets the value of the dbPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDbPath(String value) {
        this.dbPath = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "files"
    })
    public static class Archive {

        // Each repeated files child element becomes one Files entry, kept in document order.
        @XmlElement(required = true)
        protected List<Config.Archive.Files> files;
        // Attribute of the archive element, held as plain text with no path checks here.
        @XmlAttribute(required = true)
        protected String path;
        // Attribute kept as written; nothing in this class expands or checks the template.
        @XmlAttribute(required = true)
        protected String fileNameTemplate;
        // Attribute kept as a string; this class does not parse or limit its value.
        @XmlAttribute(required = true)
        protected String levelPack;

        /**
         * Gets the value of the files property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the files property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getFiles().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Config.Archive.Files }
         * 
         * 
         */
        public List<Config.Archive.Files> getFiles() {
            // The list is created lazily, so callers get an empty list, never null, when the XML
            // has no files elements.
            if (files == null) {
                files = new ArrayList<Config.Archive.Files>();
            }
            return this.files;
        }

        /**
         * Gets the value of the path property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPath() {
            return path;
        }

        /**
         * Sets the value of the path property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPath(String value) {
            this.path = value;
        }

        /**
         * Gets the value of the fileNameTemplate property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getFileNameTemplate() {
            return fileNameTemplate;
        }

        /**
         * Sets the value of the fileNameTemplate property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setFileNameTemplate(String value) {
            this.fileNameTemplate = value;
        }

        /**
         * Gets the value of the levelPack property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLevelPack() {
            return levelPack;
        }

        /**
         * Sets the value of the levelPack property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLevelPack(String value) {
            this.levelPack = value;
        }


        /**
         * <p>Java class for anonymous complex type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Files {

            /**
             * The only data of a files entry, taken from its include attribute.
             */
            @XmlAttribute(required = true)
            protected String include;

            /**
             * Gets the value of the include property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getInclude() {
                return include;
            }

            /**
             * Sets the value of the include property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setInclude(String value) {
                this.include = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Logfile {

        /**
         * LoggerHelper keeps its default name when this is blank, uses it as is when absolute, and
         * otherwise resolves it against the working directory.
         */
        @XmlAttribute(required = true)
        protected String file;
        /**
         * Optional; when present and not blank, LoggerHelper makes it the log4j root level ahead
         * of the console and file appenders.
         */
        @XmlAttribute
        protected String levellog;

        /**
         * Gets the value of the file property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getFile() {
            // Returned exactly as read from the XML, with no trimming.
            return file;
        }

        /**
         * Sets the value of the file property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setFile(String value) {
            this.file = value;
        }

        /**
         * Gets the value of the levellog property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLevellog() {
            // Null when the attribute is absent, and then the default log4j root category stays in
            // force.
            return levellog;
        }

        /**
         * Sets the value of the levellog property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLevellog(String value) {
            this.levellog = value;
        }

    }

}
