/*
 * Shared delay value for form input events, a compile-time Long constant.
 */
package compose.components.form

const val FORM_ON_INPUT_EVENT_DELAY = 400L
