package compose.jewel

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.Test

// A feed entry's HTML with a heading, a paragraph and a list shows its text.
@OptIn(ExperimentalTestApi::class)
class SimpleHtmlViewTest {
    @Test
    fun headingParagraphAndList() = runComposeUiTest {
        // Each of the three block kinds must show its text.
        setContent { SimpleHtmlView("<h2>Heading</h2><p>Some text</p><ul><li>Item</li></ul>") }
        onNodeWithText("Heading").assertIsDisplayed()
        onNodeWithText("Some text").assertIsDisplayed()
        onNodeWithText("Item").assertIsDisplayed()
    }
}
