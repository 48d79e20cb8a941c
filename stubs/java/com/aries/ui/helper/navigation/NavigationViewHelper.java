// Stand-in for com.aries.ui.helper.navigation.NavigationViewHelper (AriesHoo UIWidget, not served by
// Maven Central): the app only names the type.
package com.aries.ui.helper.navigation;

public class NavigationViewHelper {
}
