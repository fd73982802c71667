/*
 * Compile warning, code 20, raised when a package name does not match its source file's location.
 */
package com.valrenia.npl.lang

class PackageIdentifierSourceLocationMismatchWarningException(sourceInfo: SourceInfo, packageName: String, filePath: String) : CompileWarningException(
  20,
  "Package identifier '$packageName' does not match location of source file $filePath",
  sourceInfo,
)
