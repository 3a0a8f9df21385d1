/**
 * Places every element of this package in one namespace, qualified.
 */
@XmlSchema(namespace = "http://www.example.org/config", elementFormDefault = XmlNsForm.QUALIFIED)
package com.priretec.backup.tool.config;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
