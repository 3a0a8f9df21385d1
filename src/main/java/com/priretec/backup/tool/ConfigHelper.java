/*
 * Reads and writes the XML backup configuration through JAXB, mapping it to a Config object.
 * getEmpty loads a template bundled on the classpath, load(File) opens the file and passes the
 * stream to load(InputStream), and save writes indented XML to a stream the caller supplies.
 */
package com.priretec.backup.tool;

import com.priretec.backup.tool.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

public class ConfigHelper {
	private static final String JAXB_INSTANCE_CONFIG_NAME = "com.priretec.backup.tool.config";
	private static final String BACKUP_TOOL_CONFIG_EMPTY = "com/priretec/backup/tool/config/empty.xml";  
	
	public final static Config getEmpty() throws Exception {
		// The stream is null if the resource is not on the system classpath, which is why the
		// finally block checks before closing.
		InputStream inputSream =ClassLoader.getSystemResourceAsStream(BACKUP_TOOL_CONFIG_EMPTY);
		try {
			return load(inputSream);
		} finally {
			if (inputSream != null) {
				inputSream.close();
			}
		}
	}
	
	public final static Config load(InputStream inputStream) throws Exception {
		// A new context is built on every call from the package name, and JAXB finds ObjectFactory
		// in that package.
		JAXBContext context = JAXBContext.newInstance( JAXB_INSTANCE_CONFIG_NAME );
		Unmarshaller um = context.createUnmarshaller();
		// Passing Config.class as the declared type binds the root element to Config whatever its
		// element name.
		JAXBElement<Config> element = um.unmarshal( new StreamSource( inputStream ), Config.class );
		return element.getValue();
	}
	
	public final static Config load(File file) throws Exception {
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(file);
			return load(fileInput);
		} finally {
			if (fileInput != null) {
				fileInput.close();
			}	
		}	
	}
	
	public final static void save(Config config,OutputStream outputStream) throws Exception {
		JAXBContext context = JAXBContext.newInstance( JAXB_INSTANCE_CONFIG_NAME );
		Marshaller mrshaller = context.createMarshaller();
		mrshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// The stream is neither flushed nor closed here; the caller owns it.
		mrshaller.marshal(config, outputStream);
	}

}
