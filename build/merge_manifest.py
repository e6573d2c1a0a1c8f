"""Merges the libraries' manifests into the app's: each library's uses-permission and application
children are added (an element already there under the same name takes the new one's children and
attributes), ${applicationId} is replaced and tools: attributes are dropped."""
import sys
from xml.dom import minidom

app_path, out_path, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
app = minidom.parse(app_path)
root = app.documentElement
package = root.getAttribute("package")
application = app.getElementsByTagName("application")[0]


def clean(node):
    if node.nodeType == node.ELEMENT_NODE:
        for name in list(node.attributes.keys()):
            if name.startswith("tools:") or name == "xmlns:tools":
                node.removeAttribute(name)
            else:
                node.setAttribute(name, node.getAttribute(name).replace("${applicationId}", package))
        for child in node.childNodes:
            clean(child)
    return node


permissions = {p.getAttribute("android:name") for p in root.getElementsByTagName("uses-permission")}
for lib in libs:
    doc = minidom.parse(lib)
    for perm in doc.documentElement.getElementsByTagName("uses-permission"):
        name = perm.getAttribute("android:name").replace("${applicationId}", package)
        if name not in permissions:
            permissions.add(name)
            root.insertBefore(clean(app.importNode(perm, True)), application)
    for lib_app in doc.documentElement.getElementsByTagName("application"):
        for child in lib_app.childNodes:
            if child.nodeType != child.ELEMENT_NODE:
                continue
            child = clean(app.importNode(child, True))
            same = [e for e in application.childNodes if e.nodeType == e.ELEMENT_NODE
                    and e.tagName == child.tagName and child.hasAttribute("android:name")
                    and e.getAttribute("android:name") == child.getAttribute("android:name")]
            if not same:
                application.appendChild(child)
                continue
            for name in child.attributes.keys():
                if not same[0].hasAttribute(name):
                    same[0].setAttribute(name, child.getAttribute(name))
            for grandchild in list(child.childNodes):
                same[0].appendChild(grandchild)
clean(root)
with open(out_path, "w", encoding="utf-8") as out:
    out.write(root.toxml())
