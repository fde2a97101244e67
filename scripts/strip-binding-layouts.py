#!/usr/bin/env python3
"""Turns the data-binding layouts of a resource folder into plain layouts, in place, as the
data-binding compiler of an app build does before aapt2 sees them.

A layout whose root is <layout> loses that wrapper and its <data> block; the first view inside
becomes the root and takes the wrapper's namespace declarations. The root is tagged
"layout/<name>_0". Every other view with an @{...} expression, or holding an <include> that takes
one, is tagged "binding_<n>", numbered from 1 in document order. Then the @{...} attributes are
dropped. The *BindingImpl classes find their views by these tags (ViewDataBinding.mapBindings).
Layouts without a <layout> root are left as they are.

Usage: strip-binding-layouts.py <res folder>
"""
import glob
import os
import sys
from xml.dom import minidom


def elements_of(node):
    return [n for n in node.childNodes if n.nodeType == n.ELEMENT_NODE]


def document_order(node):
    for child in elements_of(node):
        yield child
        yield from document_order(child)


def bound(node):
    return any(value.startswith("@{") for _, value in node.attributes.items())


def strip(path):
    doc = minidom.parse(path)
    layout = doc.documentElement
    if layout.tagName != "layout":
        return False
    name = os.path.splitext(os.path.basename(path))[0]
    children = elements_of(layout)
    views = [n for n in children if n.tagName != "data"]
    if len(views) != 1:
        raise SystemExit("%s: a <layout> must hold exactly one root view" % path)
    root = views[0]
    for key, value in layout.attributes.items():
        if key.startswith("xmlns:") and not root.hasAttribute(key):
            root.setAttribute(key, value)

    index = 1
    for node in document_order(root):
        if node.tagName in ("include", "merge", "requestFocus"):
            continue
        if bound(node) or any(c.tagName == "include" and bound(c) for c in elements_of(node)):
            node.setAttribute("android:tag", "binding_%d" % index)
            index += 1
    root.setAttribute("android:tag", "layout/%s_0" % name)

    for node in [root] + list(document_order(root)):
        for key in [k for k, v in node.attributes.items() if v.startswith("@{")]:
            node.removeAttribute(key)

    out = minidom.Document()
    out.appendChild(root)
    with open(path, "w", encoding="utf-8") as f:
        f.write(out.toxml(encoding="utf-8").decode("utf-8"))
    return True


if __name__ == "__main__":
    for path in sorted(glob.glob(os.path.join(sys.argv[1], "layout*", "*.xml"))):
        strip(path)
