#!/usr/bin/env bash
# The code reads its resource ids through holder classes (app.res.ViewIds, res.ColorRes, ...) that all
# stand for the generated R. This makes each holder a copy of one inner class of R.
# Usage: res-holders.sh <R.java> <generated source dir>
set -eu
r=$1; out=$2
holders="
app.res.ViewIds=id app.res.IdRes=id res.IdRes=id app.config.IdRes=id app.main.IdRes=id
app.res.LayoutIds=layout app.res.LayoutRes=layout res.LayoutRes=layout app.config.LayoutRes=layout
app.res.ColorRes=color app.res.ColorRes2=color res.ColorRes=color app.config.ColorRes=color
app.res.DrawableRes=drawable res.DrawableRes=drawable res.ImageRes=drawable app.config.DrawableRes=drawable
app.main.DrawableRes=drawable config.DrawableRes=drawable res.AppRes=drawable
app.res.StringRes=string res.StringRes=string config.StringRes=string
app.res.AnimRes=anim app.main.AnimRes=anim
app.res.StyleableRes=styleable app.config.IntegerRes=integer
app.IntegerRes=integer app.DrawableRes=drawable app.IdRes=id
appicons.NotificationIcons=mipmap
"
for h in $holders; do
  cls=${h%%=*}; type=${h#*=}; pkg=${cls%.*}; name=${cls##*.}
  mkdir -p "$out/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class $name {"
    awk -v t="$type" '$0 ~ "^    public static final class " t " \\{" {on=1; next} on && /^    };?$/ {exit} on' "$r"
    echo "}"; } > "$out/${pkg//.//}/$name.java"
done
