package navigation

import com.jetbrains.toolbox.fus.FusEnums

/** One navigation: the screen left, the screen reached, and what the user did to move. */
class NavigationContext(previousScreen: Screen, newScreen: Screen, previousScreenGenerator: FusEnums.UIGenerator) {
    val from: Screen = previousScreen
    val to: Screen = newScreen
    /**
     * Describes the move from the previous screen, not the screen reached.
     */
    val generator: FusEnums.UIGenerator = previousScreenGenerator
}
