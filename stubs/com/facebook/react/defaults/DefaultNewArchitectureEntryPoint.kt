// Stand-in for React Native's DefaultNewArchitectureEntryPoint: only the Fabric switch that the
// activity reads.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  /**
   * Always true in this stub; in React Native the value is set by load().
   */
  val fabricEnabled: Boolean = true
}
