/*
 * Parses version strings with semver4j and pads a bare major.minor such as 3.0 to 3.0.0. parse
 * returns null for null input, and isNewer is false when either side fails to parse.
 */
package pseudo;

import java.math.BigInteger;

import org.semver4j.Semver;

/**
 * Provides semantic-version parsing and precedence checks.
 */
final class AppVersion {
	private AppVersion() {}

	static Semver parse(String value) {
		if (value == null) return null;
		String version = value.strip();
		if (version.matches("[0-9]+\\.[0-9]+")) {
			String[] parts = version.split("\\.");
			// BigInteger drops leading zeros, so 03.01 becomes 3.1.0.
			version = new BigInteger(parts[0]) + "." + new BigInteger(parts[1]) + ".0";
		}
		return Semver.parse(version);
	}

	static boolean isNewer(String current, String saved) {
		Semver version = parse(current);
		Semver previous = parse(saved);
		return version != null && previous != null && version.isGreaterThan(previous);
	}
}
