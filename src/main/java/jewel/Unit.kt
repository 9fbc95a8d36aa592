package jewel

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// One layout unit is 8.dp.
val Number.unit: Dp get() = (toFloat() * 8).dp

// Getter forms of [unit]: getUnit(x) and x.getUnit().
@JvmName("unitOf") fun getUnit(value: Number): Dp = value.unit
/**
 * Example: 0.25.unit is 2.dp and 3.unit is 24.dp.
 */
@JvmName("unitOfReceiver") fun Number.getUnit(): Dp = unit
