package org.galbetec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings as HPConf layers them: the user's hp_config.ini over bases/config.ini.
 */
class SettingsTest {

	@TempDir
	Path home;

	@BeforeEach
	void setUp() {
		IOUtil.setHPUserHome(home.toString());
	}

	@Test
	void userValueWinsUntilSetBackToTheDefault() throws Exception {
		assertEquals(8080, HPConf.getInt(HPConf.OPTIONS_HTTPPORT));
		HPConf.set(HPConf.OPTIONS_HTTPPORT, 9090);
		HPConf.save();

		// another home has its own settings; back home, the saved file is read again
		IOUtil.setHPUserHome(home.resolve("other").toString());
		assertEquals(8080, HPConf.getInt(HPConf.OPTIONS_HTTPPORT));
		IOUtil.setHPUserHome(home.toString());
		assertEquals(9090, HPConf.getInt(HPConf.OPTIONS_HTTPPORT));

		HPConf.set(HPConf.OPTIONS_HTTPPORT, "8080");
		assertNull(UserConfig.shareInstance().get(HPConf.OPTIONS, "HttpPort", (String) null));
		assertEquals(8080, HPConf.getInt(HPConf.OPTIONS_HTTPPORT));
	}

	@Test
	void missingKeyRaises() {
		assertThrows(IllegalArgumentException.class, () -> HPConf.getString(HPConf.OPTIONS, "NoSuchKey"));
	}

	/**
	 * Every Param of HPConf has a default, and every ${key} of a default names a key of its
	 * section (the VLC command lines).
	 */
	@Test
	void everyParamHasAWorkingDefault() throws Exception {
		for (Field field : HPConf.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == HPConf.Param.class) {
				HPConf.Param param = (HPConf.Param) field.get(null);
				String value = HPConf.getString(param);
				assertFalse(StringUtil.applyConfig(value, param.getSection()).contains("${"), field.getName());
			}
		}
	}
}
