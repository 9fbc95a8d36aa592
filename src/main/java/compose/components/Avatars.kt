/*
 * Derives avatar initials from names: one version parses a free-text name, the other joins the
 * first characters of a first and last name.
 */
package compose.components

import java.util.Locale

internal object Avatars {
	fun initials(
		text: String,
	): String {
		return text
			// Drops surrogate chars, e.g. emoji
			.filter { !it.isHighSurrogate() && !it.isLowSurrogate() }
			.trim()
			.split(' ', ',', '`', '\'', '"')
			.filter { it.isNotBlank() }
			.let { splits ->
				if (splits.size > 2) {
					// From three or more words only the first and last are kept, so "Ada King
					// Lovelace" gives AL.
					listOf(splits.first(), splits.last())
				} else {
					splits
				}
			}
			.take(2)
			.let {
				if (it.size == 1) {
					generateFromCamelCase(it.first())
				} else {
					it.joinToString(separator = "") { it.first().toString() }.uppercase(Locale.getDefault())
				}
			}
	}

	/**
	 * A single word gives its first character plus its first capital, e.g. "johnSmith" gives JS.
	 */
	private fun generateFromCamelCase(text: String): String {
		return text
			.filterIndexed { i, c -> i == 0 || c.isUpperCase() }
			.take(2)
			.uppercase(Locale.getDefault())
	}

	fun initials(
		firstName: String,
		lastName: String,
	): String {
		// An empty name adds nothing, and case is kept as given.
		return listOf(firstName, lastName).joinToString(separator = "") { it.take(1) }
	}
}
