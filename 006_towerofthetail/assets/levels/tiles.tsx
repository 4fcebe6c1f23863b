<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.8" name="tiles" tilewidth="64" tileheight="64" tilecount="6" columns="6">
 <image source="tiles.png" width="384" height="64"/>
</tileset>
